package io.agora.openvcall.model;

/**
 * The current call's identity in the engine: the local uid and the joined channel.
 */
public class EngineConfig {
    public int mUid;
    public String mChannel;

    /**
     * Clears only the channel; mUid keeps its last value.
     */
    public void reset() {
        mChannel = null;
    }
}
