package com.lemon.coolchat.entity;

import java.io.Serializable;

public class LeaderboardArr implements Serializable {

    /**
     * The id is called userId here, not uid as in Broadcaster.
     */
    private String userId;
    private String nickname;
    private String portrait;
    private int ranking;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getRanking() {
        return ranking;
    }

    @Override
    public String toString() {
        // Leaves out portrait.
        return "LeaderboardArr{userId='" + userId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ranking=" + ranking +
                '}';
    }
}
