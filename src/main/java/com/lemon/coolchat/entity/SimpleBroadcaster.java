package com.lemon.coolchat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the names and avatars of chat partners, looked up by uid.
 */
@DatabaseTable(tableName = "tb_simpleBroadcaster")
public class SimpleBroadcaster {

    /**
     * Row id the database generates on insert. It is not the uid, which is the lookup key.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "uid")
    private String uid;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "portrait")
    private String portrait;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public SimpleBroadcaster() {
    }

    /**
     * Copies only uid, nickname and portrait. id stays 0, so the row gets a generated id when
     * inserted.
     */
    public SimpleBroadcaster(Broadcaster broadcaster) {
        this.uid = broadcaster.getUid();
        this.nickname = broadcaster.getNickname();
        this.portrait = broadcaster.getPortrait();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
