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
 * The outcome of a video call: its duration text, its status code and the send time.
 */
@MessageTag(value = "RC:CallStatusMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CallStatusMessage extends MessageContent {

    private String duration;
    private int callStatus;
    private String sendTime;

    public CallStatusMessage() {

    }

    /**
     * Writes UTF-8 JSON under the keys duration, callStatus and sendTime, which must match the
     * keys the byte[] constructor reads. A null string is left out of the JSON, and the receiver
     * then keeps null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("duration", duration);
            jsonObject.put("callStatus", callStatus);
            jsonObject.put("sendTime", sendTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 were unsupported. In that case the message has no body.
        return null;
    }

    /**
     * Decodes what encode produced. A missing key leaves its field at its default (null, or 0 for
     * callStatus). Malformed JSON is only logged, and every field stays unset.
     */
    public CallStatusMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("duration")) {
                duration = jsonObject.optString("duration");
            }
            if (jsonObject.has("callStatus")) {
                callStatus = jsonObject.optInt("callStatus");
            }
            if (jsonObject.has("sendTime")) {
                sendTime = jsonObject.optString("sendTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly: duration, callStatus, sendTime,
     * then the user info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(duration);
        dest.writeInt(callStatus);
        dest.writeString(sendTime);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected CallStatusMessage(Parcel in) {
        duration = in.readString();
        callStatus = in.readInt();
        sendTime = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Parcelable factory. It rebuilds the message through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CallStatusMessage> CREATOR = new Parcelable.Creator<CallStatusMessage>() {
        @Override
        public CallStatusMessage createFromParcel(Parcel in) {
            return new CallStatusMessage(in);
        }

        @Override
        public CallStatusMessage[] newArray(int size) {
            return new CallStatusMessage[size];
        }
    };
}
