package com.lemon.coolchat.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.activity.video.RemoteVideoCallActy;
import com.lemon.coolchat.activity.video.VideoChatAnchorActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.utils.ActivityStack;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AibCallManager {
    private Context context;
    String tag = "AIBService";

    public AibCallManager(Context context) {
        this.context = context;
    }

    /**
     * Today's date as a number, e.g. 20240115, so that comparing days becomes integer subtraction.
     */
    private Long getTodayKey() {
        String currentSystemTime = formatDate("yyyyMMdd", System.currentTimeMillis());
        return Long.parseLong(currentSystemTime);
    }

    /**
     * isNew is 1 when the deposit is above zero, otherwise 0; the same value flows on to
     * startCall.
     */
    private void dispatchAib() {
        int isNew = 0;
        if (MyApplication.getBroadcaster().getDeposit() > 0) { isNew = 1; }
        LogUtils.logError(tag, "isNew = " + isNew);
        ApiClient.getInstance().checkAibEligibility(isNew, new UserInfoCallback(this, isNew));
    }

    /**
     * True only when one of the call screens is on the stack and its static foreground flag is
     * set.
     */
    private boolean isInCall() {
        Activity remoteVideoCallActy = ActivityStack.getInstance().findActivity(RemoteVideoCallActy.class);
        if (remoteVideoCallActy != null) {
            if (RemoteVideoCallActy.inForeground) { return true; }
        }
        Activity videoChatAnchorActivity = ActivityStack.getInstance().findActivity(VideoChatAnchorActivity.class);
        if (videoChatAnchorActivity != null) {
            if (VideoChatAnchorActivity.isForeground) { return true; }
        }

        Activity callingChatActivity = ActivityStack.getInstance().findActivity(CallingChatActivity.class);
        if (callingChatActivity != null) {
            if (CallingChatActivity.resumed) { return true; }
        }
        return false;
    }

    /**
     * Starts at -1 so the first tryDispatch raises it to 0 and is skipped.
     */
    private int attemptCount = -1;

    //查询冷却时间
    public boolean isCooldownPassed() {
        long sendTime = PrefsStore.getInstance().getLong("sp_is_run_ai_b");
        long todayKey = getTodayKey();
        LogUtils.logDefault("sendTime====>" + sendTime + "now====>" + todayKey);
        // Passes when the stored date is earlier than today; a missing key reads as whatever
        // PrefsStore.getLong returns for absent values.
        return (todayKey - sendTime) > 0;
    }

    public void fetchUserInfo() {
        if (MyApplication.getBroadcaster().getAuth() == Broadcaster.USER_IS_SHOW) {
            ApiClient.getInstance().getSelfInfo(new HttpCallback() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        LogUtils.logError(tag, "user=" + data);
                                                    }

                                                    @Override
                                                    public void onFailure(Map<String, ?> map) {
                                                        LogUtils.logError(tag, "失败" + map.toString());
                                                    }
                                                }

            );
        }
    }

    /**
     * Skips anchors and do-not-disturb users. Of the counted attempts, only the 2nd, 3rd and 4th
     * can dispatch; later ones are always blocked.
     */
    public void tryDispatch() {
        if (MyApplication.getBroadcaster() == null) {
            LogUtils.logError(tag, "获取不到个人信息");
            return;
        }

        if (MyApplication.getBroadcaster().getAuth() == Broadcaster.USER_IS_SHOW || MyApplication.getBroadcaster().isDND()) {
            LogUtils.logError(tag, "主播or 开了免打扰");
            return;
        } else {
            this.attemptCount = attemptCount + 1;
            LogUtils.logError(tag, "count=" + attemptCount);

            if (attemptCount == 0 || attemptCount > 3) {
                LogUtils.logError(tag, "次数拦截");
                return;
            } else {
                if (isInCall()) {
                    LogUtils.logError(tag, "已经在接听 or 视频通话");
                    return;
                }
                dispatchAib();
            }
        }
    }

    final void startCall(int isNew, String channelId, Broadcaster caller) {
        LogUtils.logError(tag, "channelid=" + channelId);
        // The cooldown date is written only when isNew is 1, and only once a call is actually
        // started.
        if (context == null || caller == null) return;

        if (isNew == 1) {
            PrefsStore.getInstance().putLong("sp_is_run_ai_b", getTodayKey());
        }
        Intent intent = new Intent(context, RemoteVideoCallActy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no channel, "0" is passed in its place so the receiving screen always gets the
        // extra.
        if (channelId != null) {
            intent.putExtra("channel", channelId);
        } else {
            intent.putExtra("channel", "0");
        }
        intent.putExtra("aib", "aib");
        intent.putExtra("accountId", caller.getUid());

        Bundle b = new Bundle();
        b.putSerializable("Object_data", caller);
        intent.putExtras(b);                        //用Bundle携带数据
        context.startActivity(intent);
        LogUtils.logError(tag, "成功=" + channelId);
    }

    private String formatDate(String format, Long mileSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date(mileSeconds));
    }

}
