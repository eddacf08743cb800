package com.lemon.coolchat.entity;

public class Gifts {

    /**
     * An int id, unlike the String uid of Broadcaster.
     */
    private int uid;
    private String name;
    private String icon;
    private int diamonds;
    private String animEffectUrl;
    private int quantity;
    private String message;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public String getAnimEffectUrl() {
        return animEffectUrl;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Leaves out icon, animEffectUrl and message.
        return "Gifts{uid=" + uid +
                ", name='" + name + '\'' +
                ", diamonds=" + diamonds +
                ", quantity=" + quantity +
                '}';
    }
}
