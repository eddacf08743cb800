package com.lemon.coolchat.entity;

public class BannersEntity {

    private String cover;
    private String link;
    /**
     * An int, so a missing target reads as 0, which opens the link in the web page.
     */
    private int target; // 0 = open link in the web page

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public int getTarget() {
        return target;
    }
}
