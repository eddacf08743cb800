/*
 * Plain holder for one payment option: display name, icon path, pay type, channel type and the
 * commodities that can be bought through it. It has only field accessors and a toString that
 * includes the commodity list.
 */
package com.lemon.coolchat.model;

import com.lemon.coolchat.entity.Commodities;

import java.util.List;

public class PayMentModel {

    private String paymentName;
    private String payIconPath;
    private int payType;
    /**
     * An int here, while OrderRecordModel stores its channel as a String.
     */
    private int channelType;
    /**
     * setCommodities keeps the caller's list itself without copying, so later changes made through
     * either reference show in both.
     */
    private List<Commodities> commodities;

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }

    public List<Commodities> getCommodities() {
        return commodities;
    }

    public String getPayIconPath() {
        return payIconPath;
    }

    public int getPayType() {
        return payType;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setCommodities(List<Commodities> commodities) {
        this.commodities = commodities;
    }

    public void setPayIconPath(String payIconPath) {
        this.payIconPath = payIconPath;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    @Override
    public String toString() {
        return "PayMentModel{" +
                "paymentName='" + paymentName + '\'' +
                ", payIconPath='" + payIconPath + '\'' +
                ", payType=" + payType +
                ", channelType=" + channelType +
                ", commodities=" + commodities +
                '}';
    }
}
