package com.lemon.coolchat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of chat messages. Column names mirror the field names; ChatRecordDao queries them
 * by name.
 */
@DatabaseTable(tableName = "tb_chatRecord")
public class ChatRecord {

    /**
     * ORMLite fills this on insert, so leave it 0 for a new record.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Rows of different signed-in accounts can share this table, and myuid tells them apart.
     */
    @DatabaseField(columnName = "myuid")
    private String myuid; // uid of the signed-in user
    @DatabaseField(columnName = "uid")
    private String uid; // uid of the chat partner
    @DatabaseField(columnName = "messageID")
    private String messageID;
    /**
     * Renaming any columnName changes the table schema and needs the same change in
     * ChatRecordDao's queries.
     */
    @DatabaseField(columnName = "message")
    private String message;
    @DatabaseField(columnName = "chatType")
    private int chatType;
    @DatabaseField(columnName = "readState")
    private int readState;
    @DatabaseField(columnName = "sendState")
    private int sendState;
    /**
     * Holds the JSON of an ExtraEntity.
     */
    @DatabaseField(columnName = "extra")
    private String extra;
    @DatabaseField(columnName = "ltime")
    private long ltime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMyuid(String myuid) {
        this.myuid = myuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }
}
