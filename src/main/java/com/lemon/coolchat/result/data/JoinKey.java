package com.lemon.coolchat.result.data;

import java.io.Serializable;

/**
 * Serializable, so any field added here must be of a serializable type as well.
 */
public class JoinKey implements Serializable {

    private String key; // token of the call channel
    /**
     * The expiry is kept as the string the answer gives. It is not parsed here.
     */
    private String expireAt;
    private int deposit;
    private int sustain; // seconds the balance pays for
    private int peerSustain;

    public String getKey() {
        return key;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public int getDeposit() {
        return deposit;
    }

    public int getSustain() {
        return sustain;
    }

    public int getPeerSustain() {
        return peerSustain;
    }
}
