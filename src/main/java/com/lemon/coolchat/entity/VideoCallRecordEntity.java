package com.lemon.coolchat.entity;

public class VideoCallRecordEntity {

    private int channelId;
    private int duration; // milliseconds
    private long endedAt;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * An int of milliseconds, so the longest duration it can hold is 2147483647 ms, about 24.8
     * days.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }
}
