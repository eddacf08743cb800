/* Stand-in for Agora RTM's io.agora.rtm.RtmClientListener (1.4 shape: exactly these eight callbacks). */
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
    /** state: 1 DISCONNECTED, 2 CONNECTING, 3 CONNECTED, 4 RECONNECTING, 5 ABORTED. */
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);
}
