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
 * A gift sent in a private chat: the text shown, the gift picture, the gift id and the send time.
 */
@MessageTag(value = "RC:GiftMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    private String content;
    private String imageUrl;
    private int giftId;
    private String sendTime;

    public GiftMessage() {

    }

    /**
     * Writes UTF-8 JSON under the keys content, imageUrl, giftId and sendTime, which must match
     * the byte[] constructor. A null string is left out of the JSON.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("imageUrl", imageUrl);
            // giftId is always written, and it is 0 when it was never set.
            jsonObject.put("giftId", giftId);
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
     * Decodes what encode produced. A missing string key leaves its field null, and a missing
     * giftId leaves it 0. Malformed JSON is only logged, and every field stays unset.
     */
    public GiftMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("imageUrl")) {
                imageUrl = jsonObject.optString("imageUrl");
            }
            if (jsonObject.has("giftId")) {
                giftId = jsonObject.optInt("giftId");
            }
            if (jsonObject.has("sendTime")) {
                sendTime = jsonObject.optString("sendTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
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
     * The write order must match the Parcel constructor: content, imageUrl, giftId, sendTime, then
     * the user info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeInt(giftId);
        dest.writeString(sendTime);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected GiftMessage(Parcel in) {
        content = in.readString();
        imageUrl = in.readString();
        giftId = in.readInt();
        sendTime = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Parcelable factory. It rebuilds the message through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel in) {
            return new GiftMessage(in);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };
}
