package com.lemon.coolchat.model;

/**
 * One conversation of the message list: its latest record and the unread count.
 */
public class ChatRecordModel {

    /**
     * Id of the latest record in the conversation with uid.
     */
    private String msgid;
    private String uid;
    /**
     * Unread records in this conversation; 0 until set.
     */
    private int unreadNum;
    private String lastContent;
    private long sendTime;
    private String extra;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
