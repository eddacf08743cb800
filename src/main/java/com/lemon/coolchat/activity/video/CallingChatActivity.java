/*
 * Runs the caller's side of a one-to-one video call, from finding the callee to the post-call
 * summary. The callee's profile comes from the intent or a server lookup. A channel request, a
 * signaling invitation, a join key once the peer receives it, and the RTC join then follow in
 * turn. When the peer joins, a createCall response switches the views and starts a one-second
 * timer that drives key renewals and the first-time charge. HTTP callbacks post numbered messages
 * to handler for onHandlerMessage, while signaling events and both tickers run on signalHandler.
 * callConnected chooses between endCall and endCallWithCode, and both paths end in finishCall.
 */
package com.lemon.coolchat.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.broadcast.NoEnouthMoneyReceiver;
import com.lemon.coolchat.dialog.GiftDialog;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.Gifts;
import com.lemon.coolchat.entity.JoinEndModel;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.ChannelResult;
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
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.SoundPlayer;
import com.lemon.coolchat.view.GiftPanelView;
import com.niuniu.web.callback.HttpCallback;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.rong.imlib.RongIMClient;

import java.util.Map;
import java.util.Objects;

/**
 * 主叫视频通话页面
 */
public class CallingChatActivity extends VideoChatBaseActivity implements AGEventHandler {
    @BindView(R.id.iv_video_avatar)
    ImageView avatarImg;
    /**
     * Static and volatile, so it is shared by every instance and read across threads without
     * caching. It is set true in onResume and false in releaseResources, and the low-balance
     * branch of the channel response opens its dialog only while it is true.
     */
    public static volatile boolean resumed;
    /**
     * Shown while the call waits for an answer, and hidden once message 20106 delivers a join key.
     */
    @BindView(R.id.layout_videochat_refuse)
    LinearLayout refuseLayout;
    /**
     * Created in initData and posted on signalHandler by onCallConnected. stopChatTimer removes
     * and nulls it, and onCallConnected recreates it when it is null.
     */
    private ChatTimerTask chatTimerTask;
    /**
     * stopRingHelper stops sound 2 and nulls this field, so later stops do nothing and the delayed
     * start in scheduleRingTimeout is skipped once the ring has ended.
     */
    private SoundPlayer ringHelper;
    /**
     * Set only by onCallConnected. Most end paths read it to choose endCall, which settles a
     * connected call, or endCallWithCode, which cancels an unanswered one.
     */
    private boolean callConnected;//是否已经连通
    private NoEnouthMoneyReceiver noMoneyReceiver;
    /**
     * Set by message 101; when true, message 10305 skips uploadCallRecords.
     */
    private boolean peerHungUp = false;//对方挂断
    /**
     * Also set by onCallConnected. Once it is true, fetchJoinKey stops sending createCall, which
     * the peer's video stats reports would otherwise keep triggering.
     */
    private boolean callEstablished = false;
    /**
     * Null means no invitation ticker is running; stopTickTimer removes its callbacks and resets
     * it to null.
     */
    private SecondTicker secondTicker;
    private GiftPanelView giftPanel;
    /**
     * Set only when newUserPay succeeds, so until then every requestNewUserPay call that passes
     * its other checks sends a new request.
     */
    private boolean newUserPaid = false;//新用户已付款
    /**
     * Latest balance from a gift result or a join key response.
     */
    private int deposit;
    /**
     * Expiry from the first join key response, sent back to the server by createCall in
     * fetchJoinKey.
     */
    private String expireAt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videochat;
    }

    /**
     * Created during field initialisation with no looper argument, so it binds to the main looper
     * on which the activity is built. It receives messages from AgoraSignalManager, registered in
     * initData and cleared in onDestroy, and from the two tickers: 1 from the invitation ticker
     * and 2 from the call timer. 100 follows the peer receiving the invitation, 101 a refusal or
     * hang-up, and 5 moves the gift list.
     */
    @SuppressLint("HandlerLeak")
    private Handler signalHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 counts from 0, and the first tick comes one second after the invitation
                    // is sent, so this first holds at arg1 31, about 32 seconds in. The ticker
                    // stops at once, and the code 3 cancel follows one second after the message.
                    if (msg.arg1 > 30) {
                        stopTickTimer();
                        showMessage(getResources().getString(R.string.nobody_answer));
                        signalHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                endCallWithCode(3);
                            }
                        }, 1000);
                    }
                    break;
                case 2:
                    // The message carries no payload; the displayed value is whatever
                    // callSeconds holds when it is handled, as last set by ChatTimerTask.
                    try {
                        timeTv.setVisibility(View.VISIBLE);
                        timeTv.setText(CommonUtils.formatDuration(callSeconds));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    LogUtils.logDebug("CallingChatActivity", "--->>> 对方接受到呼叫 ，开始得到key");
                    // The join key is requested only after this signal, not when the invitation
                    // goes out.
                    requestJoinKey();
                    //对方接收到 呼叫
                    break;
                case 5:
                    setGiftListTop(2);
                    break;
                case 101:
                    LogUtils.logDebug("CallingChatActivity", "MSG_REFUSE_CALL 对方挂断");
                    // The vibration and message happen whether or not the call was connected; only
                    // the end path differs below.
                    MyApplication.getInstance().vibrateDevice();
                    showMessage(getResources().getString(R.string.call_peer_hungup));
                    peerHungUp = true;
                    stopRingHelper();
                    // A connected call is settled with reason REFUSE_CALL; an unanswered one is
                    // cancelled with code 2.
                    if (callConnected) {
                        endCall(CallEndReason.REFUSE_CALL);
                    } else {
                        endCallWithCode(2);
                    }
                    break;
            }
        }
    };
    /**
     * Routes the profile lookup to onHandlerMessage. A non-null body goes to 100010 for parsing,
     * while a null body or a failure goes to 100014, which cancels with code 1.
     */
    HttpCallback broadcasterInfoCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> params) {
            handler.sendEmptyMessage(100014);
        }

        @Override
        public void onSuccess(String result) {
            if (result != null) {
                handler.obtainMessage(100010, result).sendToTarget();
            } else {
                handler.sendEmptyMessage(100014);
            }
        }
    };

    @Override
    protected void preInit() {
        super.preInit();
    }

    @Override
    protected void initData() {
        super.initData();
        ringHelper = new SoundPlayer(this);
        chatTimerTask = new ChatTimerTask();
        // Integer.parseInt throws NumberFormatException if the stored user id is missing or not
        // numeric, so initData needs a numeric id.
        getEngineConfig().mUid = Integer.parseInt(PrefsStore.getInstance().getUserId());
        remoteUid = getIntent().getStringExtra("remote_user");

        //监听broadcaster状态
        AgoraSignalManager.getInstance().setHandler(signalHandler);
        // The engine is configured before any channel join, with the two intent extras passed
        // through unchanged.
        configEngineFromIntent();
        // The tag records what the small container shows. It starts as REMOTE, onCallConnected
        // sets LOCAL, and the switch button toggles it.
        smallContainer.setTag("REMOTE");
        giftPanel = new GiftPanelView(this);
        registerMoneyReceiver();
        // A profile passed in the intent skips the network lookup. Both branches reach
        // loadCallerInfo, which starts the channel request.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            loadCallerInfo();
        } else {
            fetchBroadcasterInfo(String.valueOf(remoteUid));
        }
        scheduleRingTimeout();
        MyApplication.getInstance().addActivity(this);

        // The pending gift queue is cleared between starting cleanup and starting dispatch, so
        // dispatch begins with an empty queue.
        startGiftCleanup();
        pendingGiftQueue.clear();
        startGiftDispatch();
        // Starts the engine's network probe, whose results arrive in onLastmileQuality.
        getRtcEngine().enableLastmileTest();

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        giftPanel.setGiftListener(new GiftPanelView.GiftListener() {
            @Override
            public void onGiftSelected(int position) {
                // Nothing is sent when the cached gift list is empty; otherwise the selected
                // position indexes that list and one gift goes to remoteUid.
                if (MyApplication.getInstance().getGifts().size() > 0) {
                    sendGift(MyApplication.getInstance().getGifts().get(position), remoteUid, 1);
                }
            }
        });
        mohuImg.setOnClickListener(blurToggleListener);
        // The local preview starts 200 ms after listener setup, in the big container, because no
        // remote video is shown yet.
        new Handler().postDelayed(() -> {
            startLocalPreview(bigContainer);
            getRtcEngine().startPreview();
        }, 200);
        // bonusCoins and sSentDiamonds total received and sent diamonds for this call and are reset
        // here.
        bonusCoins = 0;
        sSentDiamonds = 0;
        // Registers this activity for RTC events and handler for MessageManager messages.
        // releaseResources and onDestroy remove them again.
        getEventHandler().addEventHandler(this);
        MessageManager.addHandler(handler);
    }

    @Override
    protected void releaseResources() {
        // Leaves the channel, stops the preview and drops the RTC event registration. Resetting
        // resumed keeps the low-balance dialog from opening afterwards.
        super.releaseResources();
        leaveChannelAndStopPreview();
        getEventHandler().removeEventHandler(this);
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Runs each step posted by the HTTP callbacks. For most codes msg.obj is the raw response
     * body, parsed here with JsonUtils; 20102 carries a Gifts object instead.
     */
    @Override
    public void onHandlerMessage(android.os.Message msg) {
        switch (msg.what) {
            case 8:
                // Code 8 starts the turntable rotation.
                img_turntable.startAnimation(rotateAnimation);
                break;
            case 104://获取通话key失败
                // Both requestJoinKey and fetchJoinKey post 104 on failure, and either way the
                // call is cancelled with code 1.
                endCallWithCode(1);
                break;
            case 20105://续key请求失败
                endCall(CallEndReason.JOIN_RENEW_ERR_CODE);
                break;
            case 100010://获取对方资料
                // A response that fails to parse or has a nonzero result ends the call as a failed lookup does.
                BroadcasterInfoResult personRet = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                if (personRet != null) {
                    if (personRet.getResult() == 0) {
                        if (personRet.getData() != null) {
                            broadcaster = personRet.getData();
                            loadCallerInfo();
                            break;
                        }
                    }
                }
                // The failure is re-posted as 100014 instead of handled inline, so it runs on a
                // later pass of the handler.
                handler.sendEmptyMessage(100014);
                break;
            case 100014:
                // The cancel is started first, so the message shows while the cancel request is in
                // flight.
                endCallWithCode(1);
                showMessage(getResources().getString(R.string.call_failed));
                break;
            case 10305://结束通话
                DialogUtils.dismissLoading();
                // endCallCallback posts 10305 on success and on failure, so the upload, channel
                // leave and finish run whatever the server answered. Only a peer hang-up skips the
                // upload.
                if (!peerHungUp) {
                    uploadCallRecords();
                }
                leaveChannelAndStopPreview();
                finishCall();
                break;
            case 20104://通话过程中 定时续费key
                JoinKeyResult renewResult = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                if (renewResult != null && renewResult.getResult() == 0) {
                    // The renewed key replaces the engine token in place. The new deposit is
                    // stored under "diamond" and shown by applyJoinKey.
                    getWorkerThread().getRtcEngine().renewToken((renewResult.getData().getKey()));
                    PrefsStore.getInstance().putInt("diamond", renewResult.getData().getDeposit());
                    applyJoinKey(renewResult.getData());
                } else {
                    // A failed or unparseable renewal settles the call with JOIN_RENEW_ERR_CODE,
                    // after showing the server's message when there is one.
                    if (renewResult != null) {
                        showMessage(renewResult.getMessage());
                    }
                    LogUtils.logDebug("CallingChatActivity", "续key失败JOIN_RENEW_CODE channelName:" + callChannel + " | chatTime:" + callSeconds);
                    endCall(CallEndReason.JOIN_RENEW_ERR_CODE);
                }
                break;
            case 20109://对方加入后获取key
                JoinKeyResult mJoinKey = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                if (mJoinKey != null && mJoinKey.getResult() == 0) {
                    // onCallConnected runs before the token swap, so the views and the call timer
                    // start as soon as the server confirms the call.
                    onCallConnected();
                    getRtcEngine().renewToken((mJoinKey.getData().getKey()));
                    PrefsStore.getInstance().putInt("diamond", mJoinKey.getData().getDeposit());
                    applyJoinKey(mJoinKey.getData());
                } else {
                    if (mJoinKey != null) {
                        showMessage(mJoinKey.getMessage());
                    }
                    // A failed createCall response cancels with code 1, unless an earlier response
                    // has already connected the call.
                    if (callConnected) {
                        endCall(CallEndReason.CREATE_CALL_ERROR);
                    } else {
                        endCallWithCode(1);
                    }
                }
                break;
            case 20103://获取频道号
                ChannelResult result = JsonUtils.fromJson((String) msg.obj, ChannelResult.class);
                if (result != null) {
                    switch (result.getResult()) {
                        case 0:
                            // The server-assigned channel becomes callChannel, and callChannel identifies
                            // the call in every later key, gift and end request.
                            callChannel = result.getData().getChannel();
                            getEngineConfig().mChannel = callChannel;
                            LogUtils.logDebug("CallingChatActivity", "获取房间号，开始发送请求；channelName:" + callChannel + "|remoteUser:" + remoteUid);

                            PrefsStore.getInstance().putString("channel", callChannel);
                            // 发送邀请
                            AgoraSignalManager.getInstance().sendInvitation(callChannel, String.valueOf(remoteUid),
                                    JsonUtils.toJson(MyApplication.getBroadcaster()),
                                    invitationCallback);
                            //邀请计时
                            if (secondTicker == null) {
                                secondTicker = new SecondTicker();
                                // Ticks start one second after the invitation is sent and continue
                                // until stopTickTimer. The null check keeps a repeated channel
                                // response from starting a second ticker.
                                signalHandler.postDelayed(secondTicker, 1000);
                            }
                            break;
                        case 8:
                            // Result 8 is handled as insufficient balance. The dialog opens only
                            // while resumed, and both buttons end the call the same way; the
                            // positive button also opens the account screen with extra "0".
                            LogUtils.logDebug("CallingChatActivity", "余额不足挂断 channelName:" + callChannel + "|remoteUser:" + remoteUid);
                            if (resumed) {
                                DialogUtils.showResourceConfirmDialog(this, R.string.balance_tip, R.string.recharge,
                                        new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (callConnected) {
                                                    endCall(CallEndReason.NO_ENOUTH_MONEY);
                                                } else {
                                                    endCallWithCode(1);
                                                }
                                                startActivityWithExtra(AccountActivity.class, "0");
                                            }
                                        }, new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (callConnected) {
                                                    endCall(CallEndReason.NO_ENOUTH_MONEY);
                                                } else {
                                                    endCallWithCode(1);
                                                }
                                            }
                                        });
                            }
                            break;
                        default:
                            // Any other result cancels with code 1 and shows the server's message.
                            LogUtils.logDebug("CallingChatActivity", "VIDEO_CALL_CODE  channelName:" + callChannel + "|remoteUser:" + remoteUid + "|m.getResult()" + result.getResult());
                            endCallWithCode(1);
                            showMessage(result.getMessage());
                            break;
                    }
                } else {
                    // An unparseable channel response only shows the retry message.
                    showMessage(getString(R.string.call_fail_try_later));
                }
                break;
            case 20102://收到礼物
                // The display key joins the gift uid with ":2", and type 2 marks the gift as
                // received; sent gifts in 20107 use ":1" and type 1.
                Gifts gift = (Gifts) msg.obj;
                if (gift != null) {
                    showGiftItem(String.valueOf(gift.getUid() + ":" + "2"), gift, 2,
                            true);
                    MyApplication.getInstance().vibrateDevice();

                    //显示金币变化
                    if (authorized) {
                        jingbiLayout.setVisibility(View.VISIBLE);
                        // Received diamonds add to bonusCoins. The coin display updates only when
                        // authorized and chargeValues is positive, using callSeconds at that
                        // moment.
                        bonusCoins += gift.getDiamonds();
                        int chargeValues = MyApplication.getBroadcaster().getChargeValues();
                        if (chargeValues > 0) {
                            updateCoinBalance(callSeconds, chargeValues);
                        }
                    }
                }
                break;
            case 20107://送礼结果
                SendGiftResult sendResult = JsonUtils.fromJson((String) msg.obj, SendGiftResult.class);
                if (sendResult != null) {
                    switch (sendResult.getResult()) {
                        case 0:
                            // The sent gift is read back from the "gift" bundle entry set in
                            // sendGift. The deposit from the response is applied even when that
                            // entry cannot be parsed.
                            Gifts sentGift = JsonUtils.fromJson(msg.getData().getString("gift"), Gifts.class);
                            if (sentGift != null) {
                                LogUtils.logDebug("giftuid:", sentGift.toString());
                                showGiftItem(sentGift.getUid() + ":1", sentGift, 1, true);
                                sendGiftMessage(sentGift, sendResult.getData().getUid());
                                sSentDiamonds += sentGift.getDiamonds();
                            }
                            deposit = sendResult.getData().getDeposit();
                            MyApplication.getBroadcaster().setDeposit(deposit);
                            banlanceTv.setText(String.valueOf(deposit));
                            MyApplication.getInstance().vibrateDevice();
                            break;
                        case 8:
                            // Result 8 offers a recharge; the negative button does nothing and the
                            // call goes on.
                            DialogUtils.showResourceConfirmDialog(this, R.string.balance_tip, R.string.gift_no_money_tip,
                                    (dialog, which) -> startActivityWithExtra(AccountActivity.class, "0"), (dialog, which) -> {
                                    });
                            MyApplication.getInstance().vibrateDevice();
                            break;
                        default:
                            showMessage(sendResult.getMessage());
                            break;
                    }
                } else {
                    showMessage(getString(R.string.call_fail_try_later));
                }
                break;
            case 20108://取消呼叫
                // Both outcomes of cancelCall arrive here, so the invitation cancel and the
                // delayed finish run whatever the server answered.
                DialogUtils.dismissLoading();
                // An invitation is cancelled only if a channel was assigned; without callChannel none
                // was ever sent.
                if (!TextUtils.isEmpty(callChannel)) {
                    AgoraSignalManager.getInstance().cancelInvitation(callChannel, "" + remoteUid);
                }
                retryAfterFailure();
                break;
            case 20106://获取通话key成功
                JoinKeyResult mJoinOk = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                if (mJoinOk != null) {
                    if (mJoinOk.getResult() == 0) {
                        // The key and expiry go to prefs, and expireAt is kept, so fetchJoinKey
                        // can send both back through createCall. A nonzero result changes nothing
                        // and leaves the call waiting.
                        String newkey = mJoinOk.getData().getKey();
                        PrefsStore.getInstance().putString("joinKey", newkey);
                        PrefsStore.getInstance().putString("expireAt", mJoinOk.getData().getExpireAt());
                        expireAt = mJoinOk.getData().getExpireAt();
                        // Joining uses callChannel, so it depends on the channel response having
                        // arrived first.
                        getWorkerThread().joinChannel(callChannel, getEngineConfig().mUid);
                        refuseLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Runs once a second on signalHandler, from onCallConnected until stopChatTimer removes it.
     * Each run reschedules itself first and then posts message 2 to refresh the time label.
     */
    class ChatTimerTask implements Runnable {
        public void run() {
            // Seconds since connect: sElapsedSeconds minus the value captured in sConnectedAt by
            // onCallConnected, clamped to zero in case the counter moves back.
            callSeconds = CallingChatActivity.sElapsedSeconds - sConnectedAt;
            if (callSeconds < 0) {
                callSeconds = 0;
            }
            signalHandler.postDelayed(this, 1000);
            signalHandler.sendEmptyMessage(2);
            // The warning text animates once, exactly at 6 seconds.
            if (callSeconds == 6) {
                // 开启动画
                startTransAnimation(warnTv);
            }
            //first  time pay
            if (callSeconds >= 30) {
                // From 30 seconds on, every tick calls requestNewUserPay, which sends again each
                // time until a request succeeds.
                requestNewUserPay();
            }
            // Renews when the next second crosses a new minute. At callSeconds 59, (59+1)/60 = 1 >
            // renewCount 0, so the key is renewed and renewCount becomes 1; the next renewal is at
            // 119, where 120/60 = 2 > 1.
            if (callSeconds > 0)
                if ((callSeconds + 1) / 60 > renewCount) {
                    renewJoinKey();//自动申请key
                    startTransAnimation(warnTv);
                }
        }
    }

    /**
     * Counts invitation seconds for the unanswered-call timeout handled by message 1 on signalHandler.
     */
    class SecondTicker implements Runnable {
        /**
         * Post-incremented, so the first message carries 0, the next 1, and so on.
         */
        private int tickCount = 0;

        @Override
        public void run() {
            // Reschedules before sending, so ticking continues until stopTickTimer removes it.
            signalHandler.postDelayed(this, 1000);
            final Message message = signalHandler.obtainMessage(1);
            message.arg1 = tickCount++;
            message.sendToTarget();
        }
    }

    /**
     * 统计远端视频回调次数，按需获取或续期key
     */
    private void checkPayProgress() {
        // Called for each remote video stats report from the peer. After 12 reports, every further
        // call invokes fetchJoinKey, which sends nothing once callEstablished is true.
        checkPayCount++;
        if (checkPayCount > 12) {
            fetchJoinKey();
        }
        // Recomputed with the same formula as ChatTimerTask, but without its clamp to zero.
        callSeconds = VideoChatBaseActivity.sElapsedSeconds - VideoChatBaseActivity.sConnectedAt;
        if (callSeconds >= 30) {
            requestNewUserPay();
        }
        // A second renewal path driven by the report count: with checkPayCount 32, (32-2)/30 = 1 >
        // renewCount 0 renews, and the shared renewCount keeps this in step with
        // ChatTimerTask.
        if ((checkPayCount - 2) / 30 > renewCount) {
            LogUtils.logDebug("CallingChatActivity", "自动补续key");
            renewJoinKey();
            startTransAnimation(warnTv);
        }
        LogUtils.logDebug("CallingChatActivity", "通话时间：" + callSeconds + "joinrenwcount" + renewCount + "checkPayCount" + checkPayCount);
    }

    /**
     * 收到对方接受通话
     */
    private void onCallConnected() {
        // Reached only from a successful createCall response in message 20109.
        DialogUtils.dismissLoading();
        callEstablished = true;

        // LOCAL marks that the small container now holds the local preview, while the peer fills
        // the big one.
        smallContainer.setTag("LOCAL");
        bigContainer.removeAllViews();
        smallContainer.removeAllViews();
        startRemoteView(bigContainer, String.valueOf(remoteUid));
        startLocalPreview(smallContainer);
        // Stopping the invitation ticker keeps the no-answer timeout from firing after the peer
        // has joined.
        stopTickTimer();
        stopRingHelper();
        MyApplication.getInstance().vibrateDevice();
        setGiftListTop(2);

        // Marks the shared elapsed-seconds counter, so ChatTimerTask measures call time from this
        // moment.
        sConnectedAt = sElapsedSeconds;

        callConnected = true;
        if (chatTimerTask == null) {
            chatTimerTask = new ChatTimerTask();
        }
        signalHandler.postDelayed(chatTimerTask, 1000);
        // The gift layout is shown for auth 2 or for a broadcaster not yet created.
        if (MyApplication.getBroadcaster().getAuth() == 2 || !MyApplication.getBroadcaster().isCreated()) {
            giftWholeLayout.setVisibility(View.VISIBLE);
        }
        switchImg.setVisibility(View.VISIBLE);
    }

    private void fetchJoinKey() {
        // Sends createCall with the stored join key and expireAt. Success posts 20109, which
        // connects the call; failure posts 104 and reports the URL error.
        if (!callEstablished) {
            ApiClient.getInstance().createCall(callChannel, PrefsStore.getInstance().getString("joinKey"), expireAt, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    handler.obtainMessage(20109, result).sendToTarget();
                }

                @Override
                public void onFailure(Map<String, ?> params) {
                    handler.obtainMessage(104).sendToTarget();
                    reportHttpError(ApiUrls.videoCreateCallUrl, "onFailure", getClass().getName());
                }
            });
        }
    }

    protected void sendProblemTip() {
        // Sends the encounter_problem text to the peer as a tips message.
        final String tips = getString(R.string.encounter_problem);
        MessageController.sendTipsMessage(String.valueOf(remoteUid), tips);
    }

    private void retryAfterFailure() {
        // The peer is told only when the call is not connected. Either way, the ticker stop and
        // finishCall run 200 ms later.
        if (!callConnected) {
            sendProblemTip();
        }
        signalHandler.postDelayed(() -> {
            stopTickTimer();
            finishCall();
        }, 200);
    }

    private void fetchBroadcasterInfo(final String remoteUser) {
        // An empty id finishes at once, without a lookup.
        if (TextUtils.isEmpty(remoteUser)) {
            finish();
            return;
        }
        //获取对方资料
        ApiClient.getInstance().getBroadcasterInfo(remoteUser, broadcasterInfoCallback);
    }

    private void configEngineFromIntent() {
        String encryptionKey = getIntent().getStringExtra("xdL_encr_key_");
        String encryptionMode = getIntent().getStringExtra("tOK_edsx_Mode");
        getWorkerThread().configEngine(encryptionKey, encryptionMode);
    }

    private void leaveChannelAndStopPreview() {
        // Uses the channel that the channel response stored in the engine config.
        getWorkerThread().leaveChannel(getEngineConfig().mChannel);
        getWorkerThread().preview(false, null, 0);
    }

    private void showHangupDialog() {
        // The refund wording is chosen only for auth 2 with 0 < callSeconds <= 30. For example, 20
        // seconds gives hangup_refund_tip, while 31 or 0 gives hangup_confirm_tip.
        int message = (MyApplication.getBroadcaster().getAuth() == 2 && callSeconds > 0 && callSeconds <= 30) ? R.string.hangup_refund_tip : R.string.hangup_confirm_tip;
        DialogUtils.showResourceDialog(this, true, R.string.highlight_tip, message, (dialog, which) -> {
            LogUtils.logDebug("CallingChatActivity", "主动挂断  channelName:" + callChannel + "|remoteUser:" + remoteUid);
            // A connected call requests the first-time charge before settling with DEFAULT; an
            // unanswered one is cancelled with code 1. The negative button does nothing.
            if (callConnected) {
                //对方已确认
                requestNewUserPay();
                endCall(CallEndReason.DEFAULT);
            } else endCallWithCode(1);
        }, (dialog, which) -> {
        });
    }


    /**
     * 通话结束
     */
    private void finishCall() {
        // The gift timers and both tickers stop before finish(). The end screen below still
        // starts, because finish() does not return from this method.
        if (giftRemoveTimer != null) {
            giftRemoveTimer.cancel();
        }
        giftQueueTimer.cancel();
        stopTickTimer();
        stopChatTimer();
        finish();
        if (callConnected) {
            Intent i = new Intent(this, CallingEnd.class);
            i.putExtra("calltype", MyApplication.getBroadcaster().getAuth());
            // Prefers the call time from the end response, and falls back to the label text when
            // that is empty.
            if (TextUtils.isEmpty(callTimeText)) {
                callTimeText = timeTv.getText().toString();
            }
            i.putExtra("calltime", callTimeText);
            i.putExtra("uid", broadcaster.getUid());
            // For auth 2, the end screen gets gift and video amounts, and an upload broadcast
            // carries callChannel and callId; no end screen opens when videoAmount is zero or
            // less. Other users get portrait, nickname and the total of both amounts.
            if (MyApplication.getBroadcaster().getAuth() == 2) {
                i.putExtra("giftCandy", giftAmount);
                i.putExtra("videoCandy", videoAmount);
                Intent intent = new Intent();
                intent.putExtra(AppConstants.channelUploadKey, callChannel);
                intent.putExtra(AppConstants.filePathUploadKey, callId);
                intent.setAction(AppConstants.broadcastUploadKey);
                sendBroadcast(intent);
                if (videoAmount <= 0) return;
            } else {
                i.putExtra("portrait", broadcaster.getPortrait());
                i.putExtra("nickname", broadcaster.getNickname());
                i.putExtra("diamonds", videoAmount + giftAmount);
            }
            startActivity(i);
        }
    }

    /**
     * 请求通话key
     */
    private void requestJoinKey() {
        // callChannel must already come from the channel response; this runs when the peer receives
        // the invitation.
        ApiClient.getInstance().requestJoinKey(callChannel, new HttpCallback() {
            // Success goes to 20106, which joins the channel; failure goes to 104, which cancels
            // with code 1.
            @Override
            public void onSuccess(String resultJson) {
                handler.obtainMessage(20106, resultJson).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> params) {
                handler.obtainMessage(104).sendToTarget();
            }
        });

    }

    /**
     * 2、请求发送邀请：
     * 2.1、获取房间号
     */
    private void requestChannel() {
        LogUtils.logDebug("CallingChatActivity", "初始化邀请，获取频道号" + ApiUrls.videoCallUrl);
        // Success goes to 20103, which stores the channel and sends the invitation; failure goes
        // to 100014.
        ApiClient.getInstance().requestChannel(String.valueOf(remoteUid), new HttpCallback() {
            @Override
            public void onSuccess(String resultJson) {
                handler.obtainMessage(20103, resultJson).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> params) {
                handler.sendEmptyMessage(100014);
                LogUtils.logDebug("CallingChatActivity", "初始化邀请失败" + ApiUrls.videoCallUrl);
                reportHttpError(ApiUrls.videoCallUrl, "onFailure", getClass().getName());
            }
        });
    }

    /**
     * 2.2、发送邀请的回调
     */
    ResultCallback invitationCallback = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void responseInfo) {
            LogUtils.logDebug("CallingChatActivity", "邀请成功");
        }

        @Override
        public void onFailure(ErrorInfo loginErrorInfo) {
            // A failed invitation ends the call through 100014, like a failed profile lookup;
            // success only logs.
            LogUtils.logDebug("CallingChatActivity", "邀请失败");
            handler.sendEmptyMessage(100014);
        }
    };


    private void registerMoneyReceiver() {
        // Listens for the "no_enouth_money" broadcast and answers it with a one-button dialog
        // handled by NoMoneyClickListener. onDestroy clears the listener and unregisters the
        // receiver.
        noMoneyReceiver = new NoEnouthMoneyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no_enouth_money");
        registerReceiver(noMoneyReceiver, intentFilter);
        noMoneyReceiver.setListener(() -> DialogUtils.showPositiveDialog(this, getResources().getString(R.string.highlight_tip),
                getResources().getString(R.string.not_enouth_money_tip), new NoMoneyClickListener(this)));
    }

    private void scheduleRingTimeout() {
        // The ring starts one second after init. It is skipped if the activity is finishing or if
        // stopRingHelper has already nulled ringHelper.
        signalHandler.postDelayed(() -> {
            if (isFinishing()) return;
            if (ringHelper != null)
                ringHelper.playSound(2, -1);
        }, 1000);
    }

    private void requestNewUserPay() {
        // Sends newUserPay only before a success, only for a broadcaster marked created, and never
        // when auth equals Broadcaster.USER_IS_SHOW. A failure leaves newUserPaid false, so the
        // next call sends again.
        if (!newUserPaid && MyApplication.getBroadcaster().isCreated() && MyApplication.getBroadcaster().getAuth() != Broadcaster.USER_IS_SHOW) {
            LogUtils.logDebug("CallingChatActivity", "newUserPay");
            ApiClient.getInstance().newUserPay(callChannel, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    newUserPaid = true;
                }
            });
        }
    }

    private void loadCallerInfo() {
        GlideUtils.loadPlaceholderImage(broadcaster.getPortrait(), avatarImg);
        if (nameTv != null)
            if (broadcaster.getNickname() != null)
                nameTv.setText(broadcaster.getNickname());
        // State 2 is treated as the peer being unavailable. Otherwise the signaling client must be
        // online before a channel is requested; when it is not, a re-login starts and this attempt
        // finishes.
        if (broadcaster.getState() != 2) {
            if (AgoraSignalManager.getInstance().isOnline()) {
                requestChannel();
            } else {
                LogUtils.logDebug("CallingChatActivity", "Agora离线,重连");
                AgoraSignalManager.getInstance().loginWithStoredCredentials();
                showMessage(getString(R.string.call_fail_try_later));
                retryAfterFailure();
            }
        } else {
            LogUtils.logDebug("CallingChatActivity", "对方不在线");
            showMessage(getResources().getString(R.string.call_peer_not_in));
            retryAfterFailure();
        }
    }

    private void stopChatTimer() {
        // Does nothing when already stopped, so the several end paths can call it more than once.
        if (chatTimerTask != null) {
            signalHandler.removeCallbacks(chatTimerTask);
            chatTimerTask = null;
        }
    }

    private void stopTickTimer() {
        // Does nothing when no ticker runs, which lets onCallConnected, the no-answer timeout and
        // every end path all call it.
        if (secondTicker != null) {
            signalHandler.removeCallbacks(secondTicker);
            secondTicker = null;
        }
    }

    private void stopRingHelper() {
        // Stops sound 2 once and nulls the player, so repeated calls do nothing.
        if (ringHelper != null) {
            ringHelper.stopSound(2);
            ringHelper = null;
        }
    }

    private void renewJoinKey() {
        // renewCount rises before the request is sent. That stops the minute and report thresholds
        // from firing again for this period, even if the request fails. Success posts 20104 and
        // failure posts 20105.
        renewCount++;
        //补继key
        ApiClient.getInstance().renewKey(callChannel, new HttpCallback() {
            @Override
            public void onSuccess(String resultJson) {
                LogUtils.logDebug("CallingChatActivity", "续key" + resultJson);
                handler.obtainMessage(20104, resultJson).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> params) {
                handler.sendEmptyMessage(20105);
                reportHttpError(ApiUrls.videoRenewUrl, "onFailure", getClass().getName());
            }
        });
    }

    @OnClick({R.id.iv_call_minimum, R.id.iv_video_refuse, R.id.btn_videochat_option, R.id.iv_call_touming,
            R.id.btn_giftsend, R.id.iv_call_switch, R.id.iv_call_front, R.id.iv_videoing_gift})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.iv_call_minimum:
                // The minimize button only opens the hang-up confirmation.
                showHangupDialog();
                break;
            case R.id.iv_video_refuse://挂断
                // The refuse button ends without confirmation: DEFAULT when connected, otherwise a
                // code 1 cancel.
                stopRingHelper();
                if (callConnected) {
                    endCall(CallEndReason.DEFAULT);
                } else {
                    endCallWithCode(1);
                }
                break;
            case R.id.btn_videochat_option:
                fadeInChargeLayout();
                break;
            case R.id.iv_call_touming://
                startActivityWithExtra(AccountActivity.class, 0);
                break;
            case R.id.btn_giftsend://开启礼物发送
                setGiftListTop(3);
                giftbottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_videoing_gift:
                // Won gifts are forwarded as gift messages with their count, and starting the game
                // sends a game message to the peer. The dialog is then sized to the display's full
                // width and height after it is shown.
                AlertDialog alertDialog = new GiftDialog(this, remoteUid, new GiftDialog.GiftDialogListener() {
                    @Override
                    public void onGiftWon(Gifts gift, int count) {
                        LogUtils.logDebug("gift", gift.toString() + "||" + count);
                        sendGiftMessage(gift, count);
                    }

                    @Override
                    public void onStartGame() {
                        MessageController.sendGameMessage(remoteUid, "");
                    }
                });


                alertDialog.show();
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                WindowManager.LayoutParams params =
                        Objects.requireNonNull(alertDialog.getWindow()).getAttributes();

                params.width = size.x;
                params.height = size.y;
                alertDialog.getWindow().setAttributes(
                        params);
                break;
            case R.id.iv_call_switch:
                smallContainer.removeAllViews();
                bigContainer.removeAllViews();
                // The tag decides the swap. LOCAL moves the peer into the small container and the
                // preview into the big one, and REMOTE does the reverse.
                if (smallContainer.getTag().equals("LOCAL")) {
                    smallContainer.setTag("REMOTE");
                    //绑定到Container
                    startRemoteView(smallContainer, remoteUid);
                    startLocalPreview(bigContainer);
                } else {
                    smallContainer.setTag("LOCAL");
                    //绑定到Container
                    startRemoteView(bigContainer, remoteUid);
                    startLocalPreview(smallContainer);
                }
                break;
            case R.id.iv_call_front:
                getRtcEngine().switchCamera();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (giftWholeLayout.getVisibility() == View.VISIBLE) {
            giftWholeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the call timer, unregisters the receiver, stops the ring and leaves the RTC
        // channel. It then detaches signalHandler from AgoraSignalManager and handler from
        // MessageManager.
        super.onDestroy();
        stopChatTimer();
        DialogUtils.dismissLoading();
        noMoneyReceiver.clearListener();
        if (noMoneyReceiver != null)
            unregisterReceiver(noMoneyReceiver);
        stopRingHelper();
        getWorkerThread().getRtcEngine().leaveChannel();
        AgoraSignalManager.getInstance().clearHandler();
        MessageManager.removeHandler(handler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the hang-up dialog, and super.onKeyDown is not called for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) showHangupDialog();
        return false;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Agora reports numeric uids; the peer is matched by comparing with remoteUid as text.
        if (remoteUid.equals(String.valueOf(uid))) {//对方加入
            //更新key
            fetchJoinKey();
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // Only the peer's departure is acted on. On the UI thread the timer stops, the first-time
        // charge is requested after 30 seconds, and the call settles with OFFLINE.
        LogUtils.logDebug("CallingChatActivity", "用户离线 uid:" + uid);
        if (remoteUid.equals(String.valueOf(uid))) {//对方离开
            runOnUiThread(() -> {
                showMessage(getString(R.string.net_lost_tag));
                stopChatTimer();
                if (callSeconds >= 30) {
                    requestNewUserPay();
                }
                endCall(CallEndReason.OFFLINE);
            });
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int state) {
        // Every state change shows the same message; the state value is not inspected.
        runOnUiThread(() -> showMessage(getString(R.string.receive_broadcaster_video)));
    }

    @Override
    public void onLastmileQuality(int quality) {
        LogUtils.logDebug("CallingChatActivity", "自己网络状态回调 onLastmileQuality:" + quality);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only quality 3 and values above 4 produce a toast; other values are only logged.
                if (quality == 3) {
                    CallingChatActivity.this.showToast(getString(R.string.net_poor_tag));
                } else if (quality > 4) {
                    CallingChatActivity.this.showToast(getString(R.string.net_trouble_tag));
                }
            }
        });
    }

    /**
     * Reached through onExtraCallback on the UI thread, and only while the activity is not
     * finishing.
     */
    private void handleAgoraEvent(int event, Object... data) {
        switch (event) {
            case 8:
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1) {
                    int mUid = infos[0].uid;
                }
                break;
            case 10://远端视频统计
                // Stats for any other uid are ignored. For the peer, each report also advances
                // checkPayProgress.
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                if (stats == null) {
                    return;
                }
                if (String.valueOf(stats.uid).equals(remoteUid)) {
                    checkPayProgress();
                    // started makes the voice overlay change only on transitions. It is shown once
                    // when the frame rate first drops to 0 or below, and hidden once frames
                    // return.
                    if (stats.rendererOutputFrameRate <= 0) {
                        if (started) {
                            return;
                        }
                        runOnUiThread(() -> view_voice.setVisibility(View.VISIBLE));
                        started = true;
                    } else if (started) {
                        runOnUiThread(() -> view_voice.setVisibility(View.GONE));
                        started = false;
                    }
                }
                break;
            case 13:
                // Only a value of 3 reports a video device error.
                if ((Integer) data[0] == 3) {
                    showToast(getString(R.string.error_video_device));
                }
                break;
            // Event 19 starts a key renewal from the engine side, raising renewCount like the
            // timed paths.
            case 19:
                renewJoinKey();
                break;
            case 14:
                // Code 14 is handled as a network error. The channel is left, and the broadcast
                // carries the channel and the reason code. The call then ends by endCall or a code
                // 1 cancel, depending on callConnected.
                leaveChannelAndStopPreview();
                Intent i = new Intent();
                i.setAction("com.miumiu.yizhiliao.agora.net.error");
                i.setPackage(getPackageName()); // to the manifest's AgoraChatVideoQuit (no implicit broadcasts reach it)
                i.putExtra("channel", callChannel);
                i.putExtra("type", CallEndReason.AGORA_NEWWORK_ERROR.getCode());
                sendBroadcast(i);
                if (callConnected) {
                    endCall(CallEndReason.AGORA_NEWWORK_ERROR);
                } else {
                    endCallWithCode(1);
                }
                break;
        }
    }

    @Override
    public void onForbidCutDown() {
        // Settles with FORBID_CUT_DOWN whether or not the call was connected.
        super.onForbidCutDown();
        LogUtils.logDebug("CallingChatActivity", "封禁  channelName:" + callChannel + "|remoteUser:" + remoteUid);
        endCall(CallEndReason.FORBID_CUT_DOWN);
    }

    void endCall(CallEndReason reason) {
        // Settles a connected call. The timers stop, recordCall stores callChannel and
        // callSeconds, a loading dialog shows, and the end request sends reason.toString();
        // endCallCallback then posts 10305 for teardown.
        stopTickTimer();
        stopChatTimer();
        LogUtils.logDebug("CallingChatActivity", "结束通话channelName:" + callChannel + " | chatTime:" + callSeconds);

        //单次通话时间,统计通话时间
        recordCall(callChannel, callSeconds);
        DialogUtils.showLoading(this, false);
        ApiClient.getInstance().endCall(callChannel, reason.toString(), endCallCallback);
    }

    @Override
    public void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
    }

    HttpCallback endCallCallback = new HttpCallback() {
        @Override
        public void onSuccess(String resultJson) {
            // On result 0, the video and gift amounts and the call time are kept for finishCall,
            // and call message 4 is sent. 10305 is posted in every case, with the body attached on
            // success.
            JoinEndModel mJoinEnd = JsonUtils.fromJson(resultJson, JoinEndModel.class);
            if (mJoinEnd != null) {
                if (mJoinEnd.getResult() == 0) {
                    videoAmount = mJoinEnd.getData().getVideo();
                    giftAmount = mJoinEnd.getData().getGift();
                    callTimeText = mJoinEnd.getData().getCallTime();
                    sendCallMessage(4);
                }
            }
            handler.obtainMessage(10305, resultJson).sendToTarget();


        }

        @Override
        public void onFailure(Map<String, ?> params) {
            handler.obtainMessage(10305).sendToTarget();
        }
    };


    HttpCallback cancelCallCallback = new HttpCallback() {

        @Override
        public void onFailure(Map<String, ?> params) {
            // Both outcomes post 20108, so the cancel flow finishes even when the request fails.
            handler.obtainMessage(20108, "err").sendToTarget();
        }

        @Override
        public void onSuccess(String resultJson) {
            handler.obtainMessage(20108, resultJson).sendToTarget();
        }
    };

    /**
     * 挂断，未接通时调用
     *
     * @param code
     */
    private void endCallWithCode(int code) {
        // Cancels an unanswered call. The code is sent as a call message before the cancel
        // request: 1 for local hang-ups and failures, 2 for a peer hang-up, 3 for no answer. Code
        // 4 comes from endCallCallback instead.
        stopTickTimer();
        stopChatTimer();
        sendCallMessage(code);
        DialogUtils.showDefaultLoading(this);
        ApiClient.getInstance().cancelCall(callChannel, cancelCallCallback);
    }

    @Override
    public void onKeyboardHidden(int height) {
        super.onKeyboardHidden(height);
    }

    private void applyJoinKey(JoinKey data) {
        // A null key payload changes nothing.
        if (data != null) {
            int sustainTime = data.getSustain();
            deposit = data.getDeposit();
            String dep = deposit + "";
            balanceTv.setText(String.format(getResources().getString(R.string.join_balance), dep));
            MyApplication.getBroadcaster().setDeposit(deposit);
            banlanceTv.setText(dep);
            // Shows the remaining time only when sustain is 2 or less but not -1. Sustain 2 fills
            // the time text and fades in the charge layout; sustain 3 or -1 does not.
            if (sustainTime != -1 && sustainTime <= 2) {//余额不足不能通话
                try {
                    String sustainText = CommonUtils.formatSeconds(sustainTime);
                    String timeStr = String.format(getResources().getString(R.string.sustain_time), sustainText);
                    claatimeTv.setText(timeStr);
                    fadeInChargeLayout();
                } catch (Exception ig) {
                    ig.printStackTrace();
                }
            }
            try {
                //显示金币变化
                if (authorized) {
                    // The same coin display as for received gifts, using callSeconds at this
                    // moment.
                    jingbiLayout.setVisibility(View.VISIBLE);
                    int chargeValues = MyApplication.getBroadcaster().getChargeValues();
                    if (chargeValues > 0) {
                        updateCoinBalance(callSeconds, chargeValues);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGiftBroadcast(String resultJson) {
        super.onGiftBroadcast(resultJson);
        // Looks up the gift named in the broadcast and posts it as a Gifts object under 20102. A
        // nonzero or empty response shows nothing.
        ApiClient.getInstance().getGiftInfo(resultJson, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                GiftInfoResult giftInfoResult = JsonUtils.fromJson(result, GiftInfoResult.class);
                if (giftInfoResult != null) {
                    if (giftInfoResult.getResult() == 0) {
                        if (giftInfoResult.getData() != null) {
                            handler.obtainMessage(20102, giftInfoResult.getData()).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onGiftSelected(Gifts gift) {
        super.onGiftSelected(gift);
        // A null selection is ignored, after the base class has seen it.
        if (gift == null) return;
        sendGift(gift, remoteUid, 1);
    }

    /**
     * 发送礼物
     *
     * @param gift
     */
    private void sendGift(Gifts gift, String remoteUser, int amout) {
        // Gifts are sent only while RongIMClient reports CONNECTED. Otherwise a connection check
        // starts, the user is asked to retry, and the gift is not sent.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()), remoteUser, String.valueOf(amout
            ), new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Message message = new Message();
                    message.what = 20107;
                    message.obj = result;
                    Bundle bundle = new Bundle();
                    // The gift goes into the message bundle as JSON, so message 20107 can show it
                    // and forward it once the server accepts.
                    bundle.putString("gift", JsonUtils.toJson(gift));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });
        } else {
            //连接融云
            RongCloudManager.InstanceHolder.getInstance().checkConnection();
            showMessage(getString(R.string.call_fail_try_later));
        }
    }

    @Override
    public void onExtraCallback(int type, Object... data) {
        // Engine callbacks are moved to the UI thread before handleAgoraEvent runs.
        runOnUiThread(() -> {
            // Always check if the activity is finishing before running any UI operations
            if (isFinishing()) return;
            handleAgoraEvent(type, data);
        });
    }
}
