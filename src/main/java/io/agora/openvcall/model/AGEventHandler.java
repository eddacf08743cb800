package io.agora.openvcall.model;

/**
 * What a call screen hears from the engine, through MyEngineEventHandler. Engine events without a method of
 * their own come through onExtraCallback with one of the EVENT_TYPE_* codes.
 */
public interface AGEventHandler {
    /** data[0]: IRtcEngineEventHandler.AudioVolumeInfo[]. */
    int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    /** data[0]: IRtcEngineEventHandler.RemoteVideoStats, about every 2 s per remote user. */
    int EVENT_TYPE_ON_USER_VIDEO_STATS = 10;
    /** data[0]: Integer 3 when the connection to the server is lost. */
    int EVENT_TYPE_ON_APP_ERROR = 13;
    /** The engine gave the connection up (connection state failed); no data. */
    int EVENT_TYPE_ON_APP_LOST = 14;
    /** The join token is about to expire or has expired; data[0] the token, when known. */
    int EVENT_TYPE_ON_TOKEN_WILL_EXPIRE = 19;

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    /**
     * Only the state arrives; uid, reason and elapsed are dropped on the way.
     */
    void onRemoteVideoStateChanged(int state);

    void onLastmileQuality(int quality);

    /**
     * data can be empty: EVENT_TYPE_ON_APP_LOST never has any, and a token request sends none.
     */
    void onExtraCallback(int type, Object... data);
}
