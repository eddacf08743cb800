/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.model.MessageContent: the base of every message type. A type
 * travels as its @MessageTag object name plus the bytes of encode(); the receiver rebuilds it with the
 * type's (byte[]) constructor. The sender's UserInfo travels beside the encoded bytes.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }
}
