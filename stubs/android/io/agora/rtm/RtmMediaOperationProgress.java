/* Stand-in for Agora RTM's io.agora.rtm.RtmMediaOperationProgress; this stand-in never reports one. */
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long totalSize;
    public long currentSize;
}
