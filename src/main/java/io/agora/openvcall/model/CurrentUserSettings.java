package io.agora.openvcall.model;

/**
 * The channel chosen on the incoming-call screen and its encryption key (empty: none).
 */
public class CurrentUserSettings {
    /**
     * Public and unset by default, so both are null until a screen fills them.
     */
    public String mChannelName;
    public String mEncryptionKey;
}
