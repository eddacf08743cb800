/* Stand-in for Agora RTC's io.agora.rtc.IRtcEngineEventHandler (2.x/3.x): the engine's callbacks, all optional. */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int receivedBitrate;
        public int decoderOutputFrameRate;
        public int rendererOutputFrameRate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason: 0 quit, 1 dropped. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /** state: 0 stopped, 1 starting, 2 decoding, 3 frozen, 4 failed. */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /** Every 2 s per remote user in the channel. */
    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** quality: 0 unknown, 1 excellent, 2 good, 3 poor, 4 bad, 5 very bad, 6 down. */
    public void onLastmileQuality(int quality) {
    }

    /** No contact with the server for 10 s while in a channel. */
    public void onConnectionLost() {
    }

    /** state: 1 disconnected, 2 connecting, 3 connected, 4 reconnecting, 5 failed. */
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onRequestToken() {
    }

    public void onError(int err) {
    }
}
