package com.lemon.coolchat.entity;

public class InviteDetailEntity {

    /**
     * No setters. Every field comes from the server answer, and missing numbers read as 0.
     */
    private String portrait;
    private String nickname;
    private int categoryId;
    private int value;
    private int score;
    private long createdAt;

    public String getPortrait() {
        return portrait;
    }

    public String getNickname() {
        return nickname;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getValue() {
        return value;
    }

    public int getScore() {
        return score;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
