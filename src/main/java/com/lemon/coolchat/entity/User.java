package com.lemon.coolchat.entity;

/**
 * One entry of the online list (OnlineResult).
 */
public class User {

    /**
     * There are no setters, so these fields are only read outside this class.
     */
    private String uid;
    private String nickname;
    private String portrait;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }
}
