/* Stand-in for Agora RTM's io.agora.rtm.RemoteInvitation (a call invitation this client received). */
package io.agora.rtm;

public class RemoteInvitation {
    private final String callerId, channelId, content;

    RemoteInvitation(String callerId, String channelId, String content) {
        this.callerId = callerId;
        this.channelId = channelId;
        this.content = content;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "RemoteInvitation{caller=" + callerId + ", channel=" + channelId + "}";
    }
}
