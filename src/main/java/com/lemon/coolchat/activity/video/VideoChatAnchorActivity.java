/*
 * Runs the answering side of a one-to-one video call: it joins the Agora channel named in the
 * launching intent, counts down 15 seconds for the caller, and treats the call as connected only
 * after the server accepts a call record. HTTP callbacks post numeric codes to handler, and
 * onHandlerMessage switches on those codes, so the UI and state changes from network replies
 * happen there. Two Runnables on clockHandler drive timing: CallCountdownTask runs until
 * connection and ClockTickTask runs after it. ClockTickTask keeps callSeconds, renews the join key
 * each minute and settles the new-user payment after 30 seconds. Hang-up, timeout, offline peer,
 * failed renewal and low balance all go through endCall, whose server or cancel reply posts code
 * 10305 so the handler leaves the channel and finishCall closes the screen.
 */
package com.lemon.coolchat.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonSyntaxException;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.broadcast.NoEnouthMoneyReceiver;
import com.lemon.coolchat.dialog.GiftDialog;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.entity.JoinEndModel;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.GiftInfoResult;
import com.lemon.coolchat.result.JoinKeyResult;
import com.lemon.coolchat.result.SendGiftResult;
import com.lemon.coolchat.result.data.JoinKey;
import com.lemon.coolchat.server.RongCloudManager;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.AppConstants;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.GiftPanelView;
import com.niuniu.web.callback.HttpCallback;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.rong.imlib.RongIMClient;

import java.util.Map;
import java.util.Objects;

/**陪聊方接通后通话界面*/
public class VideoChatAnchorActivity extends VideoChatBaseActivity implements AGEventHandler {

	/**
	 * Set true in onResume and cleared only in onDestroy; volatile so reads from other threads see
	 * the latest write.
	 */
	public static volatile boolean isForeground;
	/**
	 * Static reference to the live screen, set in initData and cleared in releaseResources.
	 */
	public static VideoChatAnchorActivity instance;
	@BindView(R.id.ly_loding)
	LinearLayout ly_loding;
	/**
	 * Set true only in onVideoConnected. It decides whether endCall reports an end or a cancel and
	 * whether finishCall opens the end screen, and it makes the caller-cancel listener ignore
	 * later cancels.
	 */
	private boolean isCallConnected = false;// 是否已经接通
	@BindView(R.id.txt_callingtime)
	TextView txt_callingtime;
	private NoEnouthMoneyReceiver noMoneyReceiver;
	/**
	 * Last balance reported by the server in a join key or gift reply; also passed to the recharge
	 * screen.
	 */
	private int deposit;

	// 等待接通倒计时
	private CallCountdownTask countdownTask;
	/**
	 * Seconds left to wait for the caller; CallCountdownTask lowers it once per second, so the
	 * 15th run ends the wait.
	 */
	private int countdownSeconds = 15;
	private ClockTickTask clockTickTask;
	/**
	 * Set when the wait times out, which stops finishCall from opening the end screen.
	 */
	private boolean timedOut = false;
	
	/**
	 * True while a renewal requested by engine event 19 is outstanding, so repeated events send
	 * one request; cleared when a renewal or create-call reply is handled.
	 */
	private boolean renewPending = false;

	private GiftPanelView luckyWheel;
	
	/**
	 * Reply to the peer-info request: text goes to code 100010 for parsing, while a null reply or
	 * a failure goes to 100014, which ends the call with CREATE_CALL_ERROR.
	 */
	HttpCallback userInfoCallback = new HttpCallback() {

		@Override
		public void onSuccess(String value) {
			if (value != null) {
				handler.obtainMessage(100010, value).sendToTarget();
			} else {
				handler.sendEmptyMessage(100014);
			}
		}

		@Override
		public void onFailure(Map<String, ?> errorMap) {
			handler.sendEmptyMessage(100014);
		}
	};


	/**
	 * Runs the countdown and clock tasks on the looper of the thread that builds the activity;
	 * code 2 refreshes the time label from callSeconds and code 5 calls setGiftListTop(2).
	 */
	@SuppressLint("HandlerLeak")
	private  Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					timeTv.setVisibility(View.VISIBLE);
					timeTv.setText(CommonUtils.formatDuration(callSeconds));
					break;

				case 5:
					setGiftListTop(2);
					break;
			}
		}
	};
	
	
	/**
	 * Set only when a new-user payment request succeeds, so settleNewUserPay keeps sending
	 * requests on each qualifying call until a success arrives.
	 */
	private boolean newUserPaid = false;
	/**
	 * Becomes true when the create-call reply succeeds; from then on createCallRecord sends
	 * nothing, though onUserJoined and onTimerTick keep calling it.
	 */
	private boolean isCallAccepted = false;

	/**
	 * Leaves the channel, stops the local preview and detaches this screen from the engine's event
	 * handlers before clearing the static instance.
	 */
	@Override
	protected void releaseResources() {
		super.releaseResources();

		leaveAgoraChannel();

		getEventHandler().removeEventHandler(this);
		instance = null;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		startPreviewDelayed();
		// A wheel pick sends the gift at that position of the app's gift list to the caller, one
		// at a time; nothing is sent while the list is empty.
		luckyWheel.setOnItemSelectListener(position -> {
			if(MyApplication.getInstance().getGifts().size()>0) {
				Gifts gifts = MyApplication.getInstance().getGifts().get(position);
				sendGift(gifts,remoteUid, 1);
			}
		});
		// Zeroes the per-call diamond and coin tallies so a new call starts counting from nothing.
		sSentDiamonds = 0;
		balanceCoins = 0;
		bonusCoins = 0;
		sSentDiamonds = 0;
	}

	/**
	 * Reads the caller id and channel from the intent, arms the caller-cancel listener and the
	 * countdown, then sets encryption before joining the channel with the local numeric user id.
	 */
	@Override
	protected void initData() {
		super.initData();
		instance = this;
		remoteUid = getIntent().getStringExtra("remote_user");
		
		AgoraSignalManager.getInstance().setCallCancelListener((channelId, account) -> {
			LogUtils.logError("VideoChatAnchorActivity","对方挂断channelID:"+channelId+"|account:"+account);
			// A cancel counts only before connection and only from this call's caller; it closes
			// the ringing screen, stops the countdown and tells the server the call was cancelled.
			if(!isCallConnected && account.equals(remoteUid)){
				showToast(getString(R.string.str_call_cancel));
				finishRemoteCall();
				cancelPendingCall();
			}
		});

		getEventHandler().addEventHandler(this);
		callChannel = getIntent().getStringExtra("ecHANEL");
		LogUtils.logError("VideoChatAnchorActivity","进入通话界面 channelName"+callChannel);
		clockTickTask = new ClockTickTask();
		countdownTask = new CallCountdownTask();
		// The first countdown run comes one second after entry.
		clockHandler.postDelayed(countdownTask, 1000);
		// Encryption must be set on the engine before joinChannel below uses it.
		configAgoraEngine();
		String myid = PrefsStore.getInstance().getString("my_userid");

		getEngineConfig().mChannel = callChannel;
		// The stored user id must be a numeric string; Integer.valueOf throws
		// NumberFormatException for anything else, null included.
		getEngineConfig().mUid = Integer.valueOf(myid);

		luckyWheel = new GiftPanelView(this);

		getWorkerThread().joinChannel(callChannel, getEngineConfig().mUid);

		//注册广播
		registerNoMoneyReceiver();

		// Without a passed Broadcaster, the peer's info is fetched by remoteUid. Otherwise the
		// passed object fills the name and balance right away.
		if(getIntent().getSerializableExtra("Object_data")==null){
			fetchBroadcasterInfo(String.valueOf(remoteUid));
		}else{
			broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
			refreshBalanceAndName();
		}
		MyApplication.getInstance().addActivity(this);
		// The pending gift queue is emptied before dispatch starts, so gifts left from an earlier
		// call are not shown.
		startGiftCleanup();
		pendingGiftQueue.clear();
		startGiftDispatch();
		// 注册消息回调
		MessageManager.addHandler(handler);
	}

	@Override
	protected void preInit() {
		super.preInit();
	}

	/**
	 * Passes the encryption key and mode carried by the intent to the worker thread's engine
	 * setup; missing extras arrive as null.
	 */
	private void configAgoraEngine() {
		String encryptionKey = getIntent().getStringExtra("xdL_encr_key_");
		String encryptionMode = getIntent().getStringExtra("tOK_edsx_Mode");
		getWorkerThread().configEngine(encryptionKey, encryptionMode);
	}

	/**
	 * Leaves the channel stored in the engine config and turns the local preview off.
	 */
	private void leaveAgoraChannel() {
		getWorkerThread().leaveChannel(getEngineConfig().mChannel);
		getWorkerThread().preview(false, null, 0);
	}
	//返回键
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (giftWholeLayout.getVisibility() == View.VISIBLE) {
			giftWholeLayout.setVisibility(View.GONE);
		} else {
			finishCall();
		}
	}

	/**
	 * The back key opens the hang-up dialog instead of ending the call at once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showHangUpDialog();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	/**
	 * Tears down the low-balance receiver, the call clock, the ringing screen, the engine channel
	 * and the signalling handler, then drops this screen's message callback.
	 */
	@Override
	protected void onDestroy() {
		LogUtils.logError("VideoChatAnchorActivity", "destroy");
		super.onDestroy();

		if (null != noMoneyReceiver){
			unregisterReceiver(noMoneyReceiver);
		}
		noMoneyReceiver.clearListener();
		cancelClockTask();
		finishRemoteCall();
		getRtcEngine().leaveChannel();
		DialogUtils.dismissLoading();
		AgoraSignalManager.getInstance().clearHandler();
		isForeground = false;
		// 移除消息回调
		MessageManager.removeHandler(handler);
	}

	@Override
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
		LogUtils.logError("VideoChatAnchorActivity", "onFirstRemoteVideoDecoded");
	}

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		LogUtils.logError("VideoChatAnchorActivity", "onJoinChannelSuccess");
	}

	/**
	 * Only the caller joining triggers a create-call request; other uids are just logged.
	 */
	@Override
	public void onUserJoined(int uid, int elapsed) {
		LogUtils.logError("VideoChatAnchorActivity", uid + "进入房间");
		if (remoteUid.equals(String.valueOf(uid))) {
			createCallRecord();
		}
	}

	/**
	 * When the caller drops, a call of at least 30 seconds first settles the new-user payment,
	 * then the call ends as OFFLINE on the UI thread.
	 */
	@Override
	public void onUserOffline(int uid, int reason) {
		LogUtils.logError("VideoChatAnchorActivity", "onUserOffline uid" + uid);
		if (remoteUid.equals(String.valueOf(uid))) {
			runOnUiThread(() -> {
				if (callSeconds >= 30) {
					settleNewUserPay();
				}
				showMessage(getResources().getString(R.string.net_lost_tag));
				endCall(CallEndReason.OFFLINE);
			});
		}
	}

	/**
	 * Quality 3 shows a poor-network toast and values above 4 a trouble toast; other values show
	 * nothing.
	 */
	@Override
	public void onLastmileQuality(int quality) {
		runOnUiThread(() -> {
			if (quality == 3) {
				showToast(getString(R.string.net_poor_tag));
			} else if (quality > 4) {
				showToast(getString(R.string.net_trouble_tag));
			}
		});
	}

	@Override
	public void onRemoteVideoStateChanged(int state) {
		runOnUiThread(() -> showMessage(getString(R.string.receive_broadcaster_video)));
	}

	/**
	 * Engine extras arrive off the UI thread; they are handled on it and dropped once the screen
	 * is finishing.
	 */
	@Override
	public void onExtraCallback(int type, Object... data) {
		runOnUiThread(() -> {
			if (isFinishing()) {
				return;
			}
			handleExtraEvent(type, data);
		});
	}

	/**
	 * Dispatches engine extras by type: 10 carries remote video stats, 13 a connection value, 14 a
	 * lost app connection, 19 a request for a new key; 8 and other types change nothing visible.
	 */
	private void handleExtraEvent(int type, Object... data) {
		switch (type) {
			case 8:
				IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
				if (infos.length == 1) {
					int uid = infos[0].uid;
				}
				break;
			case 10:
				IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
				if (stats == null) return;
				if (String.valueOf(stats.uid).equals(remoteUid)) {
					onTimerTick();
					// A zero frame rate shows the voice overlay once; started stops it being shown
					// again until frames return, when the overlay hides and started resets.
					if (stats.rendererOutputFrameRate <= 0) {
						if(started){
							return;
						}
						runOnUiThread(() -> view_voice.setVisibility(View.VISIBLE));
						started = true;
					} else {
						if(started){
							runOnUiThread(() -> view_voice.setVisibility(View.GONE));
							started = false;
							break;
						}
					}
				}
				break;
			case 13:
				if (((Integer) data[0]) == 3) {
					showToast(getString(R.string.network_error));
				}
				break;
			// Losing the app connection leaves the channel first, then broadcasts the channel and
			// error code before ending the call with AGORA_NEWWORK_ERROR.
			case 14:
				LogUtils.logError("VideoChatAnchorActivity","EVENT_TYPE_ON_APP_LOST app连接失败 channelName" + callChannel + "|chatTime" + callSeconds);
				leaveAgoraChannel();
				Intent intent = new Intent();
				intent.setAction("com.miumiu.yizhiliao.agora.net.error");
				intent.setPackage(getPackageName()); // to the manifest's AgoraChatVideoQuit (no implicit broadcasts reach it)
				intent.putExtra("channel", callChannel);
				intent.putExtra("type", CallEndReason.AGORA_NEWWORK_ERROR.getCode());
				sendBroadcast(intent);
				endCall(CallEndReason.AGORA_NEWWORK_ERROR);
				showMessage(getResources().getString(R.string.call_net_work_error));
				break;
			// While a renewal is pending, further events send nothing.
			case 19:
				if(renewPending){
					return;
				}
				renewPending = true;
				renewJoinKey();
				break;
			default:
				break;
		}
	}

	/**视频统计回调计数，超过次数创建通话记录，并按计数补续key*/
	private void onTimerTick() {
		// Each remote stats callback counts as a tick; past 12 ticks every tick asks for a call
		// record, which does nothing once accepted.
		checkPayCount++;
		if (checkPayCount > 12) {
			createCallRecord();
		}
		// Call time is measured from sConnectedAt, the elapsed value stored when the video
		// connected. Before that, this difference carries no call time.
		callSeconds = sElapsedSeconds - sConnectedAt;
		if (callSeconds >= 30) {
			settleNewUserPay();
		}
		// A renewal fires once per 30 stats callbacks after the first two. For example, at
		// checkPayCount 32, (32-2)/30 = 1 > 0 triggers a renewal and renewCount becomes 1. The
		// next one is at 62.
		if ((checkPayCount - 2) / 30 > renewCount) {
			LogUtils.logError("VideoChatAnchorActivity", "自动补续key");
			renewJoinKey();
			startTransAnimation(warnTv);
		}
		LogUtils.logError("VideoChatAnchorActivity", "通话时间：" + callSeconds + "joinrenwcount" + renewCount + "checkPayCount" + checkPayCount);
	}

	// 创建通话记录
	private void createCallRecord() {
		LogUtils.logError("VideoChatAnchorActivity", "createCall 创建通话记录");
		// Sends the stored join key and its expiry with the channel; the reply goes to 20109, and
		// a failure goes to 100014, which ends the call.
		if (!isCallAccepted) {
			String joinKey = PrefsStore.getInstance().getString("joinKey");
			String expireAt = PrefsStore.getInstance().getString("expireAt");
			LogUtils.logError("VideoChatAnchorActivity", "createCall 创建通话记录\u3000channelName:" + callChannel);
			LogUtils.logError("VideoChatAnchorActivity", "createCall 创建通话记录\u3000key:" + (TextUtils.isEmpty(joinKey) ? "" : "***"));
			LogUtils.logError("VideoChatAnchorActivity", "createCall 创建通话记录\u3000expireAt:" + expireAt);
			ApiClient.getInstance().createCall(callChannel, joinKey, expireAt, new HttpCallback() {

				@Override
				public void onFailure(Map<String, ?> errorMap) {
					LogUtils.logError("VideoChatAnchorActivity", "createCall 创建通话记录\u3000errorMap:" + errorMap.toString());
					handler.obtainMessage(100014).sendToTarget();
				}

				@Override
				public void onSuccess(String value) {
					handler.obtainMessage(20109, value).sendToTarget();
				}
			});
		}
	}

	/**
	 * Stops the clock, the countdown and the ringing screen and shows a loading dialog. A
	 * connected call is recorded and ended on the server with the reason's text, and an unanswered
	 * one is cancelled. Both routes finish through message 10305.
	 */
	private void endCall(CallEndReason reason) {
		LogUtils.logError("VideoChatAnchorActivity","离开房间 通话是否接通" + isCallConnected);
		cancelClockTask();
		finishRemoteCall();
		DialogUtils.showLoading(this, false);
		if (isCallConnected) {
			recordCall(callChannel, callSeconds);
			LogUtils.logError("VideoChatAnchorActivity","channelName" + callChannel + "|chatTime" + callSeconds);
			ApiClient.getInstance().endCall(callChannel, reason.toString(), new HttpCallback() {

				@Override
				public void onSuccess(String value) {
					JoinEndModel joinEndModel = JsonUtils.fromJson(value,JoinEndModel.class);
					// Only a parsed reply with result 0 fills the video, gift and call-time values
					// that finishCall shows; 10305 is posted whatever the reply.
					if(joinEndModel!=null){
						if(joinEndModel.getResult()==0){
							videoAmount=joinEndModel.getData().getVideo();
							giftAmount = joinEndModel.getData().getGift();
							callTimeText=joinEndModel.getData().getCallTime();
							sendCallMessage(4);
						}
					}
					handler.obtainMessage(10305, value).sendToTarget();
				}

				@Override
				public void onFailure(Map<String, ?> errorMap) {
					handler.obtainMessage(10305, "").sendToTarget();
				}
			});
		} else {
			cancelPendingCall();
		}
	}

	/**
	 * Stops the gift timers and the clock and closes the screen, then, for a connected call,
	 * builds the end-screen intent from the amounts that endCall received.
	 */
	private void finishCall() {
		if (null != giftRemoveTimer) {
			giftRemoveTimer.cancel();
		}
		if (null != giftQueueTimer) {
			giftQueueTimer.cancel();
		}
		cancelClockTask();
		finish();

		LogUtils.logError("VideoChatAnchorActivity","对方离开房间状态" + isCallConnected);
		if (isCallConnected) {
			Intent intent = new Intent(this, CallingEnd.class);
			intent.putExtra("calltype", MyApplication.getBroadcaster().getAuth());
			intent.putExtra("uid", broadcaster.getUid());
			// Falls back to the on-screen clock text when the server gave no call time.
			if(TextUtils.isEmpty(callTimeText)){
				callTimeText = timeTv.getText().toString();
			}
			intent.putExtra("calltime", callTimeText);
			// For auth 2 it also broadcasts the channel and callId for upload, and no end screen
			// opens when videoAmount is 0 or less.
			if (MyApplication.getBroadcaster().getAuth() == 2) {
				intent.putExtra("giftCandy", giftAmount);
				intent.putExtra("videoCandy", videoAmount);
				Intent uploadIntent = new Intent();
				uploadIntent.putExtra(AppConstants.channelUploadKey, callChannel);
				uploadIntent.putExtra(AppConstants.filePathUploadKey, callId);
				uploadIntent.setAction(AppConstants.broadcastUploadKey);
				sendBroadcast(uploadIntent);
				if (videoAmount <= 0 ) {
					return;
				}
			} else {
				intent.putExtra("portrait", broadcaster.getPortrait());
				intent.putExtra("nickname", broadcaster.getNickname());
				intent.putExtra("diamonds", videoAmount+giftAmount);
			}
			if (!timedOut) {
				startActivity(intent);
			}
		}
	}

	/**
	 * Closes the ringing screen if it is open and stops the waiting countdown; a repeat call only
	 * finishes the ringing screen again because the task reference is nulled.
	 */
	private void finishRemoteCall() {
		if (null != RemoteVideoCallActy.instance) {
			RemoteVideoCallActy.instance.finish();
		}
		if (null != countdownTask) {
			clockHandler.removeCallbacks(countdownTask);
			countdownTask = null;
		}
	}

	/**
	 * Stops the call clock; onVideoConnected builds a new task if this one was cleared.
	 */
	private void cancelClockTask() {
		if (null != clockTickTask) {
			clockHandler.removeCallbacks(clockTickTask);
			clockTickTask = null;
		}
	}

	@SuppressLint("SetTextI18n")
	private void refreshBalanceAndName() {
		banlanceTv.setText(String.valueOf(MyApplication.getBroadcaster().getDeposit()));
		nameTv.setText(broadcaster.getNickname());
	}

	/**
	 * Switches to the connected layout, with remote video in the large container and the local
	 * preview in the small one. It stops the countdown and stamps sConnectedAt from
	 * sElapsedSeconds so the clock starts at 0, then starts ClockTickTask one second later.
	 */
	private void onVideoConnected() {
		LogUtils.logError("VideoChatAnchorActivity","正式接通 videoConnection");
		ly_loding.setVisibility(View.GONE);
		isCallAccepted = true;
		// The small container's tag records which view it holds, and the portrait button reads it
		// to swap views.
		smallContainer.setTag("LOCAL");//大窗口默认是远端视图，画面会随着交换
		bigContainer.removeAllViews();
		smallContainer.removeAllViews();
		startRemoteView(bigContainer, remoteUid + "");
		startLocalPreview(smallContainer);
		//已经接通成功了
		isCallConnected = true;
		finishRemoteCall();
		setGiftListTop(2);
		sConnectedAt = sElapsedSeconds;//记录接通时刻
		if (null == clockTickTask) {
			clockTickTask = new ClockTickTask();
		}
		clockHandler.postDelayed(clockTickTask, 1000);
		// The gift layout opens for auth 2 or for an account whose created flag is false.
		if(MyApplication.getBroadcaster().getAuth() == 2 || !MyApplication.getBroadcaster().isCreated()){
			giftWholeLayout.setVisibility(View.VISIBLE);
		}
		//切换摄像机图标
		switchImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Before connection the local preview fills the large container, marked by tag REMOTE on the
	 * small one; it starts 200 ms later through a Handler on the current thread's looper.
	 */
	private void startPreviewDelayed() {
		smallContainer.setTag("REMOTE");
		new Handler().postDelayed(() -> {
			startLocalPreview(bigContainer);
			getRtcEngine().startPreview();
		}, 200);
	}

	/**
	 * Listens for the no_enouth_money broadcast; each one shows a confirm dialog whose positive
	 * button ends the call with NO_ENOUTH_MONEY.
	 */
	private void registerNoMoneyReceiver() {
		noMoneyReceiver = new NoEnouthMoneyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("no_enouth_money");
		registerReceiver(noMoneyReceiver, filter);
		noMoneyReceiver.setListener(() -> DialogUtils.showPositiveDialog(VideoChatAnchorActivity.this,getResources().getString(R.string.hang_up_title),getResources().getString(R.string.make_sure_button), (dialog, which) -> {
			LogUtils.logError("VideoChatAnchorActivity","余额不足 挂断 channelName" + callChannel + "|chatTime" + callSeconds);
			endCall(CallEndReason.NO_ENOUTH_MONEY);
		}));
	}

	/**续期 joinKey*/
	private void renewJoinKey() {
		// renewCount rises before the request, so the minute and callback thresholds stop
		// retrying while a request is in flight.
		renewCount++;
		LogUtils.logError("VideoChatAnchorActivity","续key joinRenew joinrenwcount" +renewCount);
		// Success posts 20104 so the handler applies the new key; failure posts 20105, which ends
		// the call, and reports the failed renew URL.
		ApiClient.getInstance().renewKey(callChannel,new HttpCallback() {

			@Override
			public void onSuccess(String value) {
				LogUtils.logError("VideoChatAnchorActivity","续key 成功");
				handler.obtainMessage(20104, value).sendToTarget();
			}

			@Override
			public void onFailure(Map<String, ?> errorMap) {
				handler.sendEmptyMessage(20105);
				LogUtils.logError("VideoChatAnchorActivity","续key 失败");
				reportHttpError(ApiUrls.videoRenewUrl, "onFailure", getClass().getName());
			}
		});
	}

	//gift
	//------------------------sendGift-------------------------------

	@Override
	public void onGiftBroadcast(String msgObj) {
		// An incoming gift message is looked up on the server; only a reply with result 0 and data
		// reaches 20102 for display.
		LogUtils.logError("VideoChatAnchorActivity","收到礼物："+msgObj);
		super.onGiftBroadcast(msgObj);
		//礼物信息获取 giftInfo
		ApiClient.getInstance().getGiftInfo(msgObj, new HttpCallback() {

			@Override
			public void onSuccess(String value) {
				GiftInfoResult giftInfoResult = JsonUtils.fromJson(value, GiftInfoResult.class);
				if (null != giftInfoResult) {
					if (giftInfoResult.getResult() == 0) {
						if (null != giftInfoResult.getData()) {
							handler.obtainMessage(20102, giftInfoResult.getData()).sendToTarget();
						}
					}
				}
			}
		});
	}

	/**
	 * Ends the call with FORBID_CUT_DOWN after the base class handles the ban.
	 */
	@Override
	protected void onForbidCutDown() {
		super.onForbidCutDown();
		LogUtils.logError("VideoChatAnchorActivity","封禁 channelName" + callChannel + "|chatTime" + callSeconds);
		endCall(CallEndReason.FORBID_CUT_DOWN);
	}

	/**获取对方用户信息*/
	private void fetchBroadcasterInfo(String acceptFromId) {
		// An empty id sends no request and leaves the name unfilled.
		LogUtils.logError("VideoChatAnchorActivity","getUserInfo uid:" + acceptFromId);
		if (TextUtils.isEmpty(acceptFromId)){
			return;
		}
		ApiClient.getInstance().getBroadcasterInfo(acceptFromId, userInfoCallback);

	}
	
	/**未接通时取消通话*/
	private void cancelPendingCall(){
		// Tells the server an unanswered call is cancelled and posts 10305 on either reply so the
		// screen still closes; call message 1 goes out without waiting.
		ApiClient.getInstance().cancelCall(callChannel, new HttpCallback() {

			@Override
			public void onSuccess(String value) {
				handler.obtainMessage(10305, "").sendToTarget();
			}

			@Override
			public void onFailure(Map<String, ?> errorMap) {
				handler.obtainMessage(10305, "").sendToTarget();
			}
		});
		sendCallMessage(1);
	}
	//发送礼物调接口sendGift
	private void sendGift(Gifts gifts, String acceptFromId,int giftCount) {
		// If the messaging client is not connected it asks for a reconnect but still sends the
		// gift request at once.
		if(RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
			RongCloudManager.InstanceHolder.getInstance().checkConnection();
		}
		ApiClient.getInstance().sendGift(String.valueOf(gifts.getUid()),
				acceptFromId, String.valueOf(giftCount),
				new HttpCallback() {

					@Override
					public void onSuccess(String value) {

						// The gift travels as JSON in the message bundle so the handler can show
						// it after the server confirms.
						Message msg = new Message();
						msg.what = 20107;
						msg.obj = value;
						Bundle bundle = new Bundle();
						bundle.putString("gift", JsonUtils.toJson(gifts));
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
	}
	//礼物列表点击位置
	@Override
	public void onGiftSelected(Gifts gifts) {
		super.onGiftSelected(gifts);
		if (null == gifts) {
			return;
		}
		sendGift(gifts, remoteUid, 1);
	}

	/**
	 * Handles each reply code posted by the callbacks above on the handler's thread, where views
	 * can be touched.
	 */
	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
			case 20102:
				Gifts gifts = (Gifts) msg.obj;
				if (gifts != null) {
					showGiftItem(gifts.getUid() + ":2", gifts, 2,true);
					MyApplication.getInstance().fetchGifts();
					if (authorized) {
						jingbiLayout.setVisibility(View.VISIBLE);
						// When authorized, a received gift's diamonds add to bonusCoins, and the
						// coin balance is recomputed from callSeconds and the charge rate if that
						// rate is above 0.
						bonusCoins += gifts.getDiamonds();
						int chargeValues = MyApplication.getBroadcaster().getChargeValues();
						if (chargeValues > 0) {
							updateCoinBalance(callSeconds,chargeValues);
						}
					}
				}
				break;
			// A good renewal hands the new key to the engine and refreshes the balances; any other
			// result or unparsable text ends the call with JOIN_RENEW_ERR_CODE.
			case 20104:
				try {
					JoinKeyResult joinKeyResult = JsonUtils.fromJson((String)msg.obj,JoinKeyResult.class);
					if (joinKeyResult != null &&  joinKeyResult.getResult() == 0) {
						getRtcEngine().renewToken(joinKeyResult.getData().getKey());
						applyJoinKey(joinKeyResult.getData());
					} else {
						if (joinKeyResult != null) {
							showMessage(joinKeyResult.getMessage());
						}
						LogUtils.logError("VideoChatAnchorActivity","JOIN_RENEW_CODE  续key失败  execLeaveAsync channelName" + callChannel + "|chatTime" + callSeconds);
						//退出频道并执行断开动画
						endCall(CallEndReason.JOIN_RENEW_ERR_CODE);
					}
					renewPending = false;
				} catch (JsonSyntaxException e) {
					showMessage(getResources().getString(R.string.call_json_error));
					LogUtils.logError("VideoChatAnchorActivity","JOIN_RENEW_CODE  续key失败 json错误  execLeaveAsync channelName" + callChannel + "|chatTime" + callSeconds);
					//退出频道并执行断开动画
					endCall(CallEndReason.JOIN_RENEW_ERR_CODE);
				}
				break;
			case 20105:
				endCall(CallEndReason.JOIN_RENEW_ERR_CODE);
				break;
			//申请key成功
			case 20109:
				LogUtils.logError("VideoChatAnchorActivity","CREATE_CALL_CODE");
				// Result 0 connects the call and applies its key; anything else ends the call with
				// CREATE_CALL_ERROR.
				JoinKeyResult joinkeyResult = JsonUtils.fromJson((String)msg.obj,JoinKeyResult.class);
				// The view switches to connected before the new token is applied. The clock task
				// started there relies on sConnectedAt being set at this moment.
				if (joinkeyResult !=null && joinkeyResult.getResult() == 0) {
					//初始化计时器
					onVideoConnected();
					getRtcEngine().renewToken(joinkeyResult.getData().getKey());
					applyJoinKey(joinkeyResult.getData());
				} else {
					if (joinkeyResult != null) {
						showMessage(joinkeyResult.getMessage());
					}
					LogUtils.logError("VideoChatAnchorActivity","CREATE_CALL_CODE  创建通话记录失败  execLeaveAsync channelName" + callChannel + "|chatTime" + callSeconds);
					endCall(CallEndReason.CREATE_CALL_ERROR);
				}
				renewPending = false;
				break;
			case 100014:
				LogUtils.logError("VideoChatAnchorActivity","CALL_ERR_CODE  execLeaveAsync channelName" + callChannel + "|chatTime" + callSeconds);
				//执行断开动画
				endCall(CallEndReason.CREATE_CALL_ERROR);
				showMessage(getResources().getString(R.string.call_net_work_error));
				break;
			// Peer info replaces broadcaster and the shown name; a bad reply changes nothing.
			case 100010:
				BroadcasterInfoResult broadcasterresult = JsonUtils.fromJson((String)msg.obj,BroadcasterInfoResult.class);
				if (broadcasterresult != null && broadcasterresult.getResult() == 0) {
					if (null != broadcasterresult.getData()) {
						broadcaster = broadcasterresult.getData();
						if (nameTv != null && broadcasterresult.getData().getNickname() != null) {
							nameTv.setText(broadcasterresult.getData().getNickname());
						}
					}
				}
				break;
			// Last step after an end or cancel reply: leave the channel and close the screen.
			case 10305:
				setupTransparentStatusBar();
				leaveAgoraChannel();
				finishCall();
				break;
			case 20107:
				SendGiftResult sendResult = JsonUtils.fromJson((String)msg.obj,SendGiftResult.class);
				if (null != sendResult) {
					int result = sendResult.getResult();
					switch (result) {
						//成功
						case 0:
							// On result 0 the sent gift shows under key uid:1, the gift message
							// goes to the returned uid, and its diamonds add to sSentDiamonds
							// before the new deposit is stored. Result 8 offers the recharge
							// screen, and other results show the server message.
							Gifts gift = JsonUtils.fromJson(
									msg.getData().getString("gift"),
									Gifts.class);
							if (gift != null) {
								showGiftItem(gift.getUid() + ":1", gift,1,true);
								sendGiftMessage(gift,sendResult.getData().getUid());
								sSentDiamonds+=gift.getDiamonds();
							}
							deposit = sendResult.getData().getDeposit();
							MyApplication.getBroadcaster().setDeposit(deposit);
							banlanceTv.setText(String.valueOf(deposit));
							MyApplication.getInstance().fetchGifts();
							break;
						case 8:
							DialogUtils.showResourceConfirmDialog(
									this,
									R.string.no_money_title,
									R.string.no_money_content,
									(dialog, which) -> startActivityWithExtra(AccountActivity.class, "0"),
									(dialog, id) -> {

									});
							MyApplication.getInstance().fetchGifts();
							break;
						default:
							showMessage(sendResult.getMessage());
							break;
					}
				} else {
					showMessage(getString(R.string.http_error_hint));
				}
				break;
			// Code 8 spins the turntable image.
			case 8:
				img_turntable.startAnimation(rotateAnimation);
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the deposit from a key reply into both balance labels and the shared broadcaster. A
	 * sustain other than -1 and at most 2 fills call_countdown with formatSeconds(sustain) and
	 * fades in the charge layout. When authorized with a charge rate above 0, the coin layout
	 * shows and its balance is recomputed.
	 */
	private void applyJoinKey(JoinKey joinkey ) {
		if (joinkey != null) {
			int sustain = joinkey.getSustain();
			joinkey.getPeerSustain();
			deposit = joinkey.getDeposit();
			balanceTv.setText(String.format(getResources().getString(R.string.call_account_balance), "" + deposit));
			MyApplication.getBroadcaster().setDeposit(deposit);
			banlanceTv.setText(deposit + "");
			if (sustain != -1 && sustain <= 2) {
				try {
					String sustainText = CommonUtils.formatSeconds(sustain);
					String countdownText = String.format(getResources().getString(R.string.call_countdown),sustainText);
					claatimeTv.setText(countdownText);
					fadeInChargeLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				if(authorized){
					int chargeValues = MyApplication.getBroadcaster().getChargeValues();

					if(chargeValues > 0){
						jingbiLayout.setVisibility(View.VISIBLE);
						updateCoinBalance(callSeconds,chargeValues);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**退出当前页面，挂断通话*/
	private void showHangUpDialog(){
		// The special text shows only for auth 2 within the first 30 seconds, for example at
		// callSeconds 12; at 0 or from 31 the normal text shows.
		int content;
		if(MyApplication.getBroadcaster().getAuth()==2&&callSeconds>0&&callSeconds<=30){
			content = R.string.hang_up_receive_content;
		}else{
			content = R.string.hang_up_content;
		}

		// Confirming settles the new-user payment when due, then ends with DEFAULT; the cancel
		// button does nothing.
		DialogUtils.showResourceDialog(this,true, R.string.hang_up_title, content, (dialog, which) -> {
			settleNewUserPay();
			endCall(CallEndReason.DEFAULT);
		}, (dialog, which) -> {

		});

	}

	// 通话计时器
	class ClockTickTask implements Runnable {

		/**
		 * Ticks once per second after connection, deriving callSeconds from the shared elapsed
		 * counter minus the connect stamp and clamping negatives to 0.
		 */
		@Override
		public void run() {

			callSeconds = sElapsedSeconds-sConnectedAt;
			if(callSeconds < 0) {
				callSeconds = 0;

			}
			// Reposts itself before the work below so the tick goes on; only cancelClockTask
			// removes it.
			clockHandler.postDelayed(this, 1000);
			clockHandler.sendEmptyMessage(2);

			// The warning animation runs once, at exactly 6 seconds.
			if(callSeconds == 6){
				startTransAnimation(warnTv);
			}
			if(callSeconds >= 30){
				//满30s 结算new user
				settleNewUserPay();
			}
			// This renews the key just before each full minute. At 59s, (59+1)/60 = 1 > 0 renews
			// and renewCount becomes 1. The next renewal is at 119s. renewJoinKey increments
			// renewCount, so each minute renews only once.
			if(callSeconds > 0 && (callSeconds + 1) / (60) > renewCount)
			{
				//每过1分钟续key
				renewJoinKey();
				startTransAnimation(warnTv);
			}
		}
	}

	// 等待接通倒计时
	class CallCountdownTask implements Runnable {
		/**
		 * Counts the wait down once per second and shows the value left. At 0 it marks the timeout
		 * and ends the call with TIME_OUT instead of reposting, so starting from 15 the 15th run
		 * ends it.
		 */
		@Override
		public void run() {
			countdownSeconds--;
			txt_callingtime.setText(String.valueOf(countdownSeconds));
			if (countdownSeconds <= 0) {//超时15秒，结束
				timedOut = true;
				showToast(getString(R.string.str_no_answer));
				endCall(CallEndReason.TIME_OUT);
			} else {
				clockHandler.postDelayed(this, 1000);
			}
		}
	}
	// 新用户结算
	private void settleNewUserPay() {
		// Only a created account whose auth is not USER_IS_SHOW pays, and only until a success
		// sets newUserPaid; a failure leaves it unpaid so later calls retry.
		if (!newUserPaid && MyApplication.getBroadcaster().isCreated()
				&& MyApplication.getBroadcaster().getAuth() != Broadcaster.USER_IS_SHOW) {
			LogUtils.logError("VideoChatAnchorActivity","结算 newUserPay");
			ApiClient.getInstance().newUserPay(callChannel, new HttpCallback() {

				@Override
				public void onSuccess(String value) {
					newUserPaid = true;
				}
			});
		}
	}

	//layout
	@Override
	protected int getLayoutId() {
		return R.layout.acty_videochat_anchor;
	}

	@OnClick({R.id.img_call_close,R.id.img_resume,R.id.btn_charge,R.id.img_turntable,R.id.img_turn,R.id.bt_gift,R.id.img_portrait})
	public void btnClickListener(View v){
		switch (v.getId()) {
			case R.id.img_resume://恢复继续通话
				fadeInChargeLayout();
				break;
			case R.id.img_call_close: //挂断
				showHangUpDialog();
				break;
			case R.id.btn_charge: //充值
				startActivityWithExtra(AccountActivity.class, "" + deposit);
				break;
			case R.id.img_turntable://转盘互动
				setGiftListTop(3);
				giftbottomLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.bt_gift: //房间内拨打礼物
				// The gift dialog reports wheel wins as gift messages and game starts as a game
				// message to the caller, then is stretched to the full display size.
				final AlertDialog dialog =new GiftDialog(this, remoteUid, new GiftDialog.GiftDialogListener() {
					@Override
					public void onGiftWon(Gifts gifts,final int type) {
						//发送礼物接口
						LogUtils.logError("VideoChatAnchorActivity","转盘中奖送礼"+gifts.toString()+"||"+type);
						sendGiftMessage(gifts, type);
					}

					@Override
					public void onStartGame() {
						//抽奖页面发送请求网络消息
						MessageController.sendGameMessage(remoteUid,"");

					}
				});
				dialog.show();
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
				params.width = size.x;
				params.height = size.y;
				dialog.getWindow().setAttributes(params);
				break;
			case R.id.img_turn://切换摄像头
				getRtcEngine().switchCamera();
				break;
			// Swaps local and remote video between the two containers, using the small container's
			// tag to tell which view it holds now.
			case R.id.img_portrait:
				smallContainer.removeAllViews();
				bigContainer.removeAllViews();
				if(smallContainer.getTag().equals("LOCAL")){
					smallContainer.setTag("REMOTE");
					startRemoteView(smallContainer, remoteUid);
					startLocalPreview(bigContainer);
				}else{
					smallContainer.setTag("LOCAL");
					startRemoteView(bigContainer, remoteUid);
					startLocalPreview(smallContainer);
				}
				break;
			default:
				break;
		}
	}
}
