/*
 * Incoming-call screen. initData reads the caller and channel from the intent, schedules the ring
 * after 1 s and an automatic reject after 30 s, and shows the caller. Accept asks the server for a
 * join key and then opens VideoChatAnchorActivity or a recharge prompt. Reject, back, timeout and
 * the caller's own cancel each end in a server request. Every HTTP callback only posts a numbered
 * message, and onHandlerMessage does the UI work and finishes the screen. The static instance and
 * inForeground fields are shared with the other call screens.
 */
package com.lemon.coolchat.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.entity.SimpleBroadcaster;
import com.lemon.coolchat.model.NoticeManager;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.JoinKeyResult;
import com.lemon.coolchat.server.ScreenAndLockService;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.GlideUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.SoundPlayer;
import com.niuniu.web.callback.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for an incoming video call invitation.
 */
public class RemoteVideoCallActy extends BaseActivity {
    /**
     * Set true in onResume and false in onDestroy and when the caller cancels. Case 10001 fills
     * the caller details only while it is true, and the result-8 recharge dialog is shown only
     * while it is true.
     */
    public static volatile boolean inForeground = false;
    private String channelName;
    /**
     * Assigned at the start of initData and cleared in releaseResources, so other screens see a
     * non-null value only while this screen is set up.
     */
    public static RemoteVideoCallActy instance = null;
    @BindView(R.id.avatar_img)
    ImageView avatarImg;
    /**
     * Runs both delayed tasks. onDestroy removes both, so neither the ring nor the timeout reject
     * fires after the screen is gone.
     */
    private Handler timerHandler = new Handler();
    private NoticeManager noticeManager;
    private Broadcaster broadcaster;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.avatarimg_bg)
    ImageView avatarimgBg;
    @BindView(R.id.priceTv)
    TextView priceTv;
    private String nickname;
    @BindView(R.id.ly_diamond)
    LinearLayout ly_diamond;
    @BindView(R.id.img_level)
    ImageView img_level;
    /**
     * Set true when the join-key reply has result 8. Case 10305 reads it to choose
     * cancelPendingJoin instead of refusing the invitation, and a later 10301 reply resets it.
     */
    private boolean joinPending = false;
    /**
     * Nulled by stopRinging, so a RingStartTask that runs after the ring was stopped plays
     * nothing.
     */
    private SoundPlayer ringPlayer;
    /**
     * Taken from the "aib" extra. rejectCall uses rejectVideoCall when this is empty and
     * rejectInviteCall with a pay flag otherwise.
     */
    private String inviteId;
    private RingStartTask ringStartTask;
    private CallTimeoutTask callTimeoutTask;
    private String accountId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_accept;
    }

    @Override
    protected void initData() {
        instance = this;
        channelName = getIntent().getStringExtra("channel");
        accountId = getIntent().getStringExtra("accountId");
        LogUtils.logError("RemoteVideoCallActy","收到呼叫 uid:" + accountId + "|channel:" + channelName);
        inviteId = getIntent().getStringExtra("aib");
        ringPlayer = new SoundPlayer(this);
        noticeManager = new NoticeManager(this);
        // Stops sound id 2 on the application's shared player, the same id this screen's own
        // ringPlayer plays and stops.
        MyApplication.getInstance().getSoundPlayer().stopSound(2);

        ringStartTask = new RingStartTask();
        callTimeoutTask = new CallTimeoutTask();
        // If the call is neither accepted nor rejected within 30 000 ms, CallTimeoutTask rejects
        // it. Accept and rejectCall both remove this task first.
        timerHandler.postDelayed(callTimeoutTask, 1000 * 30);
        timerHandler.postDelayed(ringStartTask, 1000);
        // A cached record for the caller's uid fills the name and avatar at once. It also seeds
        // broadcaster, so the anchor screen gets a caller object even without the full extra.
        SimpleBroadcaster b = SimpleBroadcasterDao.getInstance().findByUid(accountId);
        if (null != b) {
            broadcaster = new Broadcaster();
            broadcaster.setUid(accountId);
            broadcaster.setPortrait(b.getPortrait());
            broadcaster.setNickname(b.getNickname());
            String portraitUrl = b.getPortrait();
            if (!TextUtils.isEmpty(portraitUrl))
                GlideUtils.loadTransformedImage(b.getPortrait(), 6, avatarImg, R.drawable.no_image_logo);
            nameTv.setText(broadcaster.getNickname());
        }
        // A full Broadcaster extra replaces the cached one. Message 10001 then applies its price,
        // images and level badge in the handler.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            handler.sendEmptyMessage(10001);
        }
        // Closes any CallingEnd screen still open so it does not stay behind the new call.
        if (null != CallingEnd.instance) {
            CallingEnd.instance.finish();
        }
        try {
            if (!isFinishing()) {
                // Only a cancel whose callerId equals this screen's accountId is handled. Cancels
                // from other callers are ignored.
                AgoraSignalManager.getInstance().setCallCancelListener((channelId, callerId) -> {
                    if (callerId.equals(accountId)) {
                        inForeground = false;
                        LogUtils.logError("RemoteVideoCallActy", "对方取消 uid:" + accountId + "|channel:" + channelName);
                        // The listener's calling thread is not fixed here, so the view and dialog
                        // work is posted to the main thread.
                        runOnUiThread(() -> {
                            if (null != VideoChatAnchorActivity.instance) {
                                VideoChatAnchorActivity.instance.finish();
                            }
                            stopRinging();
                            clearNotifications();
                            // The cancel message appears only when neither call screen is in
                            // front.
                            if (!VideoChatAnchorActivity.isForeground && !CallingChatActivity.resumed) {
                                showMessage(getResources().getString(R.string.cancelThisDuringCall));
                            }
                            DialogUtils.showDefaultLoading(this);
                            // cancelCallback posts 10304 whatever the server answers, and that
                            // case refuses the invitation and finishes this screen.
                            ApiClient.getInstance().cancelVideoCall(channelName, cancelCallback);
                        });
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void preInit() {
        Window window = getWindow();
        // These window flags let the screen appear over the lock screen, wake the display and keep
        // it on while the call rings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        rejectCall();
    }

    /**
     * The steps run in this order: refuse over signalling, drop the pending timeout, stop the ring
     * and clear notifications, then tell the server. The server reply comes back as 10305 on
     * success or 10304 on failure, and both finish the screen.
     */
    private void rejectCall() {
        LogUtils.logError("RemoteVideoCallActy", "拒绝呼叫 uid:" + accountId + "|channel:" + channelName);
        DialogUtils.showLoading(this, false);
        AgoraSignalManager.getInstance().refuseInvitation(channelName, accountId);
        timerHandler.removeCallbacks(callTimeoutTask);
        stopRinging();
        clearNotifications();
        if (TextUtils.isEmpty(inviteId))
            ApiClient.getInstance().rejectVideoCall(channelName, rejectCallback);
        else {
            // The pay flag is "1" when the user's total inpour is above zero (for example 50) and
            // "0" otherwise (0).
            int isPay = 0;
            if (MyApplication.getBroadcaster().getTotalInpour() > 0)
                isPay = 1;
            ApiClient.getInstance().rejectInviteCall(channelName, String.valueOf(isPay), accountId, rejectCallback);
        }
    }

    private boolean isDefaultChannel() {

        // True only for the exact channel "0". A null channel gives false rather than throwing.
        return channelName != null && channelName.equals("0");
    }

    /**
     * On confirm it opens AccountActivity with extra "0" and also rejects the call when the
     * channel is "0". On decline it rejects on the "0" channel and otherwise cancels through the
     * server.
     */
    private void showRechargeDialog() {
        DialogUtils.showResourceConfirmDialog(this,
                R.string.insufficient_balance_alerm, R.string.top_up_now,
                (dialog, which) -> {
                    startActivityWithExtra(AccountActivity.class, "0");
                    if (isDefaultChannel()) {
                        rejectCall();
                    }
                },
                (dialog, which) -> {
                    if (isDefaultChannel()) {
                        rejectCall();
                    } else {
                        ApiClient.getInstance().cancelVideoCall(channelName, cancelCallback);
                    }
                });
    }

    @OnClick({R.id.accept_img, R.id.reject_img})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_img:
                LogUtils.logError("RemoteVideoCallActy", "接收呼叫 uid:" + accountId + "|channel:" + channelName);
                DialogUtils.showLoading(this, false);
                // Removing the timeout first keeps it from rejecting the call while the join
                // request or recharge prompt is pending.
                timerHandler.removeCallbacks(callTimeoutTask);
                if (isDefaultChannel()) {
                    // 提示用户充值
                    showRechargeDialog();
                } else {
                    // Leaves any current RTC channel and stores this channel name in the user
                    // settings before the join key is requested.
                    getRtcEngine().leaveChannel();
                    clearNotifications();
                    getUserSettings().mChannelName = channelName;
                    getUserSettings().mEncryptionKey = "";

                    stopRinging();
                    // The reply reaches the handler as 10301 with the body, or as 104 with a
                    // failure text.
                    ApiClient.getInstance().requestJoinKey(channelName, joinResultCallback);
                }
                break;
            case R.id.reject_img:
                rejectCall();
                break;
        }
    }

    /**
     * These callbacks do no work themselves. They hand the result to the handler, and
     * onHandlerMessage acts on it.
     */
    HttpCallback joinResultCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> data) {
            handler.obtainMessage(104, getString(R.string.join_call_failed))
                    .sendToTarget();
        }

        @Override
        public void onSuccess(String body) {
            handler.obtainMessage(10301, body).sendToTarget();
        }
    };

    /**
     * Both outcomes post 10304, so the screen finishes whether or not the server accepted the
     * cancel.
     */
    HttpCallback cancelCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> data) {
            handler.obtainMessage(10304).sendToTarget();
        }

        @Override
        public void onSuccess(String body) {
            handler.obtainMessage(10304, body).sendToTarget();
        }
    };

    /**
     * Success posts 10305 and failure posts 10304. Both paths finish the screen, and they differ
     * only in the pending-join handling.
     */
    HttpCallback rejectCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> data) {
            handler.obtainMessage(10304).sendToTarget();
        }

        @Override
        public void onSuccess(String body) {
            handler.obtainMessage(10305).sendToTarget();
        }
    };

    /**
     * Repeated calls are no-ops because the player is nulled after its first stop.
     */
    private void stopRinging() {
        if (null != ringPlayer) {
            ringPlayer.stopSound(2);
            ringPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            timerHandler.removeCallbacks(ringStartTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            timerHandler.removeCallbacks(callTimeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopRinging();
        inForeground = false;
        stopService(new Intent(this, ScreenAndLockService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back rejects the call, and the method returns false, so the key event is reported as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rejectCall();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void releaseResources() {
        instance = null;
    }

    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Refuses the invitation again over signalling and finishes. The finishing check
            // avoids dismissing and finishing twice.
            case 10304: // call cancelled
                AgoraSignalManager.getInstance().refuseInvitation(channelName, accountId);
                if (!isFinishing()) {
                    DialogUtils.dismissLoading();
                    finish();
                }
                break;
            case 10305: // call rejected
                DialogUtils.dismissLoading();
                if (joinPending) {
                    cancelPendingJoin();
                } else {
                    AgoraSignalManager.getInstance().refuseInvitation(channelName, accountId);
                }
                finish();
                break;
            // A reply with result 0 stores the key and expiry and opens the anchor screen. Result
            // 8 prompts a recharge. Any other reply shows the server message (or a generic failure
            // text) and rejects. An unparseable body yields null and takes the generic branch.
            case 10301: // join key received
                DialogUtils.dismissLoading();
                joinPending = false;
                JoinKeyResult joinKeyResult = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                if (joinKeyResult != null && joinKeyResult.getResult() == 0) {

                    String joinKey = joinKeyResult.getData().getKey();
                    PrefsStore.getInstance().putString("joinKey", joinKey);
                    PrefsStore.getInstance().putString("expireAt", joinKeyResult.getData().getExpireAt());
                    //加入视频聊天房间
                    Intent intent = new Intent(this, VideoChatAnchorActivity.class);
                    intent.putExtra("remote_user", accountId);
                    if (null != broadcaster) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Object_data", broadcaster);
                        intent.putExtras(bundle);
                    }
                    // The invitation is accepted over signalling just before the anchor screen
                    // starts, and it is posted to the UI thread.
                    runOnUiThread(() -> {
                        AgoraSignalManager.getInstance().acceptInvitation(channelName, String.valueOf(accountId));
                    });
                    intent.putExtra("ecHANEL", channelName);
                    intent.putExtra("join_entity", joinKeyResult.getData());
                    intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                    intent.putExtra("xdL_encr_key_", "");
                    startActivity(intent);
                } else if (joinKeyResult != null && joinKeyResult.getResult() == 8) {
                    cancelPendingJoin();
                    joinPending = true;
                    // When the screen is not in front, no dialog is shown. The call stays open
                    // with joinPending set until the timeout, cancel or a user action ends it.
                    if (!inForeground) {
                        return;
                    }
                    DialogUtils.showResourceConfirmDialog(this, R.string.insufficient_balance_alerm, R.string.top_up_now,
                            (dialog, which) -> startActivityWithExtra(AccountActivity.class, "0"),
                            (dialog, which) -> rejectCall());
                } else if (joinKeyResult != null && joinKeyResult.getMessage() != null) {
                    showToast(joinKeyResult.getMessage());
                    rejectCall();
                } else {
                    showToast(getString(R.string.join_call_failed));
                    rejectCall();
                }
                break;
            // This case assumes broadcaster was set from the intent extra. Auth 2 shows the price
            // row. The record is saved so the next call from this uid loads cached details. The
            // badge is shown only for a valid record at level 1 (vip1) or level 2 (vip2) and is
            // hidden otherwise.
            case 10001: // broadcaster details available
                if (inForeground) {
                    if (broadcaster.getAuth() == 2) {
                        ly_diamond.setVisibility(View.VISIBLE);
                        priceTv.setText(getString(R.string.gold_with_unit, broadcaster.getChargeValues()));
                    }
                    GlideUtils.loadTransformedImage(broadcaster.getPortrait(), 6, avatarImg, R.drawable.no_image_logo);
                    GlideUtils.loadScaledImage(broadcaster.getPortrait(), avatarimgBg);
                    nickname = broadcaster.getNickname();
                    nameTv.setText(nickname);
                    SimpleBroadcasterDao.getInstance().save(new SimpleBroadcaster(broadcaster));
                    if (broadcaster.getIsValid() == 1) {
                        img_level.setVisibility(View.VISIBLE);
                        if (broadcaster.getLevel() == 1) {
                            img_level.setImageResource(R.drawable.vip1_ic);
                        } else if (broadcaster.getLevel() == 2) {
                            img_level.setImageResource(R.drawable.vip2_ic);
                        } else {
                            img_level.setVisibility(View.GONE);
                        }
                    } else {
                        img_level.setVisibility(View.GONE);
                    }
                }
                break;
            // A failed join request shows the failure text and then rejects the call through the
            // normal path.
            case 104: // join request failed
                DialogUtils.dismissLoading();
                showMessage((String) msg.obj);
                rejectCall();
                break;
        }
    }


    private void cancelPendingJoin() {

    }

    /**
     * Cancels each stored notification by its integer notifyId, then empties the shared list. A
     * non-numeric id throws NumberFormatException, which is caught, so the remaining entries and
     * the final clear are skipped.
     */
    private void clearNotifications() {
        try {
            List<HashMap<String, String>> items = MyApplication.getInstance().getNotifications();
            for (HashMap<String, String> temp : items) {
                String notifyId = temp.get("notifyId");
                noticeManager.cancel(Integer.valueOf(notifyId));
            }
            MyApplication.getInstance().getNotifications().clear();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once, 1 s after initData, and plays sound id 2 with argument 3 unless the ring was
     * already stopped.
     */
    class RingStartTask implements Runnable {
        @Override
        public void run() {
            if (null != ringPlayer) {
                ringPlayer.playSound(2, 3);
            }
        }
    }

    /**
     * Fires 30 s after initData unless it was removed by accept, reject or onDestroy, and then
     * rejects through the same path as the reject button.
     */
    class CallTimeoutTask implements Runnable {
        @Override
        public void run() {
            rejectCall();
        }
    }
}
