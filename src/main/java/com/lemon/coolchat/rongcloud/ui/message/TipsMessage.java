package com.lemon.coolchat.rongcloud.ui.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under the RC:TipsMsg tag; flagged as counted and persisted, so it is stored locally
 * and adds to the unread count.
 */
@MessageTag(value = "RC:TipsMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TipsMessage extends MessageContent {

    private String content;
    private String sendTime;
    private boolean isSendVideoCallStatus = false;

    public TipsMessage(){

    }

    @Override
    public byte[] encode() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("sendTime", sendTime);
            // A null content or sendTime leaves that key out of the JSON, so the decoder keeps its
            // field null.
            jsonObject.put("isSendVideoCallStatus", isSendVideoCallStatus);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported, which the Java platform rules out in practice.
        return null;
    }

    public String getContent() {
        return content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public boolean isSendVideoCallStatus() {
        return isSendVideoCallStatus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendVideoCallStatus(boolean sendVideoCallStatus) {
        isSendVideoCallStatus = sendVideoCallStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(sendTime);

        // The boolean travels as an int: 1 for true, 0 for false.
        dest.writeInt(isSendVideoCallStatus?1:0);

        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Keys missing from the JSON leave their fields at defaults: null strings and false for the
     * video-call flag.
     */
    public TipsMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Malformed JSON is only logged, so the message is built with whichever fields were set
        // before the failure.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("sendTime")) {
                sendTime = jsonObject.optString("sendTime");
            }
            if (jsonObject.has("isSendVideoCallStatus")) {
                isSendVideoCallStatus = jsonObject.optBoolean("isSendVideoCallStatus");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected TipsMessage(Parcel in) {
        content = in.readString();
        sendTime = in.readString();

        int isSend = in.readInt();
        if (isSend == 1) {
            isSendVideoCallStatus = true;
        } else {
            isSendVideoCallStatus = false;
        }

        // User info is read last because writeToParcel writes it last.
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<TipsMessage> CREATOR = new Parcelable.Creator<TipsMessage>() {
        @Override
        public TipsMessage createFromParcel(Parcel in) {
            return new TipsMessage(in);
        }

        @Override
        public TipsMessage[] newArray(int size) {
            return new TipsMessage[size];
        }
    };
}
