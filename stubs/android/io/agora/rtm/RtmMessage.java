/* Stand-in for Agora RTM's io.agora.rtm.RtmMessage (a peer text message). */
package io.agora.rtm;

public class RtmMessage {
    private String text = "";
    private long serverReceivedTs;

    RtmMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Relay time (server millis) of a received message; 0 for one created locally. */
    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    void setServerReceivedTs(long ts) {
        serverReceivedTs = ts;
    }
}
