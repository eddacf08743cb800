package com.lemon.coolchat.entity;

import java.io.Serializable;

/**
 * One call price a broadcaster can choose (Broadcaster.getCharges).
 */
public class Charges implements Serializable {

    /**
     * This uid is the value that Broadcaster.charge stores to mark the chosen price.
     */
    private int uid;
    private String name;
    private int value; // diamonds per minute

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
