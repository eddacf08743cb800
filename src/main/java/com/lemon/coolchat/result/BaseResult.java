package com.lemon.coolchat.result;

/**
 * Envelope of every server answer: {"result": int, "message": String, "data": ...}. Subclasses
 * add data with its own type.
 */
public class BaseResult {

    private int result; // 0 = ok
    private String message;

    /**
     * Non-zero codes handled in this app include 2 for session expired, 8 and 35.
     */
    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
