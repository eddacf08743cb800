package io.agora.openvcall.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the engine's IRtcEngineEventHandler and fans each engine event out to every registered
 * AGEventHandler (on the engine's thread; screens move UI work to their own thread).
 */
public class MyEngineEventHandler {
    /**
     * Used as a concurrent set; the value is unused. Adding a handler twice keeps one entry, so it
     * hears each event once.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> handlers = new ConcurrentHashMap<>();

    public void addEventHandler(AGEventHandler handler) {
        handlers.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Handed to the engine; every override below fans out to all registered handlers.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // keySet iteration tolerates handlers added or removed during dispatch without
            // throwing.
            for (AGEventHandler h : handlers.keySet()) h.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler h : handlers.keySet()) h.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler h : handlers.keySet()) h.onUserOffline(uid, reason);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler h : handlers.keySet()) h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            // uid, reason and elapsed are not passed on.
            for (AGEventHandler h : handlers.keySet()) h.onRemoteVideoStateChanged(state);
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (AGEventHandler h : handlers.keySet()) h.onLastmileQuality(quality);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            extra(AGEventHandler.EVENT_TYPE_ON_USER_VIDEO_STATS, stats);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // Empty or null volume lists are skipped. The cast passes the array as one element of
            // data, not spread as varargs.
            if (speakers != null && speakers.length > 0) extra(AGEventHandler.EVENT_TYPE_ON_SPEAKER_STATS, (Object) speakers);
        }

        @Override
        public void onConnectionLost() {
            // data[0] is always 3 here.
            extra(AGEventHandler.EVENT_TYPE_ON_APP_ERROR, 3);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (state == 5) extra(AGEventHandler.EVENT_TYPE_ON_APP_LOST); // CONNECTION_STATE_FAILED
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            extra(AGEventHandler.EVENT_TYPE_ON_TOKEN_WILL_EXPIRE, token);
        }

        @Override
        public void onRequestToken() {
            // No token is known here, so data is empty.
            extra(AGEventHandler.EVENT_TYPE_ON_TOKEN_WILL_EXPIRE);
        }
    };

    private void extra(int type, Object... data) {
        for (AGEventHandler h : handlers.keySet()) h.onExtraCallback(type, data);
    }
}
