package com.lemon.coolchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A user or broadcaster profile as the server sends it; also the signed-in account
 * (MyApplication.getBroadcaster).
 */
public class Broadcaster implements Serializable {

    public static final int USER_IS_SHOW = 2;

    private String uid;
    private String nickname;
    private String portrait;
    private int auth; // 2 = broadcaster
    private int state;
    private int level;
    private int isValid; // 1 = VIP
    private long vipEndTime;
    private String endDate;
    private int deposit; // balance in diamonds
    private int totalInpour;
    private int income;
    /**
     * When changing the price, set charge and chargeValues together, so they describe the same
     * Charges entry.
     */
    private int charge; // the chosen entry of charges (its uid)
    private int chargeValues; // call price in diamonds per minute
    /**
     * The class is Serializable, so every field type must be too. Charges, LeaderboardArr and
     * MediaEntity are; a non-Serializable field type would break serialization.
     */
    private List<Charges> charges;
    private int followState;
    private int likeCount;
    /**
     * Parse with Long.parseLong. Null or empty text means no birthday is known.
     */
    private String birthday; // epoch millis as text
    private String phone;
    private String intro;
    private String domain;
    private String country;
    private String province;
    private String city;
    private long registerTime;
    private long lastActiveAt;
    private boolean dnd; // do not disturb
    private boolean created;
    private boolean activated;
    private int preferOnlineOption;
    private int preferOfflineOption;
    private List<LeaderboardArr> leaderboardArrs;
    private List<MediaEntity> photos;
    private List<MediaEntity> videos;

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

    public int getAuth() {
        return auth;
    }

    public int getState() {
        return state;
    }

    public int getLevel() {
        return level;
    }

    public int getIsValid() {
        return isValid;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getTotalInpour() {
        return totalInpour;
    }

    public int getIncome() {
        return income;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getChargeValues() {
        return chargeValues;
    }

    public void setChargeValues(int chargeValues) {
        this.chargeValues = chargeValues;
    }

    public List<Charges> getCharges() {
        return charges;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public long getLastActiveAt() {
        return lastActiveAt;
    }

    public boolean isDND() {
        return dnd;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isActivated() {
        return activated;
    }

    public int getPreferOnlineOption() {
        return preferOnlineOption;
    }

    public void setPreferOnlineOption(int preferOnlineOption) {
        this.preferOnlineOption = preferOnlineOption;
    }

    public int getPreferOfflineOption() {
        return preferOfflineOption;
    }

    public void setPreferOfflineOption(int preferOfflineOption) {
        this.preferOfflineOption = preferOfflineOption;
    }

    public List<LeaderboardArr> getLeaderboardArrs() {
        return leaderboardArrs;
    }

    public List<MediaEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<MediaEntity> photos) {
        this.photos = photos;
    }

    public List<MediaEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<MediaEntity> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {
        // Prints only these six fields. phone, birthday, intro and the media lists never appear.
        return "Broadcaster{uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", auth=" + auth +
                ", level=" + level +
                ", isValid=" + isValid +
                ", deposit=" + deposit +
                '}';
    }
}
