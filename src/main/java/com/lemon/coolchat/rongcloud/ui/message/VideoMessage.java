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
 * Registered under the RC:VideoMsg tag; counted and persisted like TipsMessage.
 */
@MessageTag(value = "RC:VideoMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VideoMessage extends MessageContent {

    private String content;
    private String coverImage;
    private String sendTime;
    private String link;
    /**
     * locked and lockedDiamonds are kept as strings on the wire and in memory, not parsed into
     * numbers.
     */
    private String locked;
    private String videoId;
    private String lockedDiamonds;

    public VideoMessage(){

    }

    @Override
    public byte[] encode() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("coverImage", coverImage);
            jsonObject.put("sendTime", sendTime);
            jsonObject.put("link", link);
            jsonObject.put("locked", locked);
            jsonObject.put("videoId", videoId);
            jsonObject.put("lockedDiamonds", lockedDiamonds);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getLink() {
        return link;
    }

    public String getLocked() {
        return locked;
    }

    public String getLockedDiamonds() {
        return lockedDiamonds;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public void setLockedDiamonds(String lockedDiamonds) {
        this.lockedDiamonds = lockedDiamonds;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(locked);
        dest.writeString(videoId);
        dest.writeString(lockedDiamonds);

        dest.writeString(coverImage);
        dest.writeString(sendTime);

        dest.writeString(link);

        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Only keys present in the JSON are assigned; any absent key keeps its field null.
     */
    public VideoMessage(byte[] data) {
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
            if (jsonObject.has("coverImage")) {
                coverImage = jsonObject.optString("coverImage");
            }
            if (jsonObject.has("sendTime")) {
                sendTime = jsonObject.optString("sendTime");
            }
            if (jsonObject.has("link")) {
                link = jsonObject.optString("link");
            }
            if (jsonObject.has("locked")) {
                locked = jsonObject.optString("locked");
            }
            if (jsonObject.has("videoId")) {
                videoId = jsonObject.optString("videoId");
            }
            if (jsonObject.has("lockedDiamonds")) {
                lockedDiamonds = jsonObject.optString("lockedDiamonds");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected VideoMessage(Parcel in) {
        content = in.readString();
        locked = in.readString();
        videoId = in.readString();
        lockedDiamonds = in.readString();

        coverImage = in.readString();
        sendTime = in.readString();

        link= in.readString();

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<VideoMessage> CREATOR = new Parcelable.Creator<VideoMessage>() {
        @Override
        public VideoMessage createFromParcel(Parcel in) {
            return new VideoMessage(in);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };
}
