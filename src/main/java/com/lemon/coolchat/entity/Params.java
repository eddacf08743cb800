package com.lemon.coolchat.entity;

/**
 * A key paired with a value of any type. The value is kept by reference, not copied.
 */
public class Params {

    private String key;
    private Object values;

    public Params(String key, Object values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public Object getValues() {
        return values;
    }
}
