package com.lemon.coolchat.entity;

import java.io.Serializable;

public class MediaEntity implements Serializable {

    private int uid;
    /**
     * setVideo changes only the video flag. type keeps the server's value, so the two can disagree
     * after a change.
     */
    private String type; // "photo" or "video"
    private String url;
    private String cover;
    private boolean video;
    /**
     * locked can be changed here through setLocked, while pay has no setter and keeps the server's
     * value.
     */
    private boolean locked;
    private boolean pay;
    private int diamonds;
    /**
     * selected, progressBar and canBt have setters and are Serializable with the rest of the
     * entity, so they travel with it.
     */
    private boolean selected;
    private int progressBar;
    private boolean canBt;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPay() {
        return pay;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(int progressBar) {
        this.progressBar = progressBar;
    }

    public boolean isCanBt() {
        return canBt;
    }

    public void setCanBt(boolean canBt) {
        this.canBt = canBt;
    }
}
