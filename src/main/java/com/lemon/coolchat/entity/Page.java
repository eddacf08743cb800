package com.lemon.coolchat.entity;

/**
 * One quick reply of the chat screen.
 */
public class Page {

    private String text;
    /**
     * Whether this quick reply is the selected one; false until set.
     */
    private boolean select;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
