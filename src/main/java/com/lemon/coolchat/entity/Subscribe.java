package com.lemon.coolchat.entity;

public class Subscribe {

    private String cid; // commodity id, also the Google Play subscription sku
    private int price; // in cents

    public String getCid() {
        return cid;
    }

    /**
     * Cents, so 499 means 4.99.
     */
    public int getPrice() {
        return price;
    }
}
