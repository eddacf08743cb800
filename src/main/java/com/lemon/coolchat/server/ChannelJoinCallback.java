package com.lemon.coolchat.server;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * Runs after the RTM invitation: on success it starts the call on the joined channel. A failure
 * starts nothing.
 */
class ChannelJoinCallback implements ResultCallback<Void> {
    final BroadcasterCallback callback;
    final String channel;

    ChannelJoinCallback(BroadcasterCallback callback, String channel) {
        this.callback = callback;
        this.channel = channel;
    }

    @Override
    public void onSuccess(Void aVoid) {
        callback.outer.manager.startCall(callback.outer.isNew, channel, callback.broadcasterInfo.getData());
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
    }
}
