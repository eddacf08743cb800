package com.lemon.coolchat.entity;

/**
 * The JSON kept in ChatRecord.extra.
 */
public class ExtraEntity {

    /**
     * No setter, so messageType is fixed when the object is built.
     */
    private int messageType;
    private String extra;
    private String message;

    public ExtraEntity(int messageType) {
        this.messageType = messageType;
    }

    /**
     * extra is a plain string nested inside the JSON that ChatRecord.extra stores.
     */
    public ExtraEntity(int messageType, String extra) {
        this.messageType = messageType;
        this.extra = extra;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
