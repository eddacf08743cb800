/*
 * Both methods throw NullPointerException on every call, because throw null does.
 */
package com.lemon.coolchat.utils;

public class PlaceholderHelper {
    public boolean isReady() {
        throw null;
    }

    public void release() {
        throw null;
    }
}
