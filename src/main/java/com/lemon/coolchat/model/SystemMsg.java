package com.lemon.coolchat.model;

/**
 * JSON text of a RongCloud system message.
 */
public class SystemMsg {

    private int contentType;
    private String content;

    /**
     * Fields absent from the JSON keep the Java defaults 0 and null.
     */
    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
