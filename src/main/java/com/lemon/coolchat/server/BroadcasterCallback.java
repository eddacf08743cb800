package com.lemon.coolchat.server;

import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.result.ChannelResult;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

/**
 * A result of 0 sends an invitation on the returned channel before the call starts. Any other
 * result starts the call with no channel.
 */
class BroadcasterCallback extends HttpCallback {
    final UserInfoCallback outer;
    final BroadcasterInfoResult broadcasterInfo;

    BroadcasterCallback(UserInfoCallback outer, BroadcasterInfoResult broadcasterInfo) {
        this.outer = outer;
        this.broadcasterInfo = broadcasterInfo;
    }

    @Override
    public void onSuccess(String response) {

        LogUtils.logError(outer.manager.tag, "Channel=" + response);
        ChannelResult channel = JsonUtils.fromJson(response, ChannelResult.class);
        // If the response cannot be parsed, nothing happens and no call starts.
        if (channel != null) {
            if (channel.getResult() == 0) {
                String channelId = channel.getData().getChannel();
                PrefsStore.getInstance().putString("channel", channelId);
                AgoraSignalManager.getInstance().sendInvitation(channelId, String.valueOf(broadcasterInfo.getData().getUid()), JsonUtils.toJson(MyApplication.getBroadcaster()), new ChannelJoinCallback(this, channelId));
            } else {
                outer.manager.startCall(outer.isNew, null, broadcasterInfo.getData());
            }
        }
    }
}
