package com.lemon.coolchat.entity;

import java.io.Serializable;

public class Commodities implements Serializable {

    /**
     * The class is Serializable, so any new field type must be Serializable as well.
     */
    private String uid; // product id, also the Google Play sku
    private String name;
    private String icon;
    /**
     * value arrives as text, not a number. Parse it before doing arithmetic.
     */
    private String value;
    private int bonus;
    private String showPrice;
    private boolean vipForFirstTopUp;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }

    public int getBonus() {
        return bonus;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public boolean isVipForFirstTopUp() {
        return vipForFirstTopUp;
    }

    public void setVipForFirstTopUp(boolean vipForFirstTopUp) {
        this.vipForFirstTopUp = vipForFirstTopUp;
    }
}
