/*
 * Wraps the app-private SharedPreferences file "config" in a process-wide singleton with typed
 * getters and setters. init(Context) must run before any other call; until then prefs is null and
 * every accessor throws NullPointerException. The put methods commit synchronously, while clearAll
 * removes a fixed set of session keys and applies the change asynchronously.
 */
package com.lemon.coolchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description：程序中自己使用的SharedPreferences数据存储
 */
public class PrefsStore {

    /**
     * Created eagerly when the class loads, so getInstance returns this same object.
     */
    private static PrefsStore instance = new PrefsStore();
    private SharedPreferences prefs;

    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string, not null, when no user id is stored.
     */
    public String getUserId() {
        return getString("my_userid");
    }

    public void setUserId(String userId) {
        putString("my_userid", userId);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns a success flag, which is ignored
        // here.
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * The -1 default lets callers tell a missing key from a stored 0, unlike getIntOrZero.
     */
    public int getIntOrNegative(String key) {
        return prefs.getInt(key, -1);
    }

    public int getIntOrZero(String key) {
        return prefs.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A null Long throws NullPointerException when it is unboxed for editor.putLong.
     */
    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Defaults to true for missing keys, unlike getBoolean.
     */
    public boolean getBooleanTrue(String key) {
        return prefs.getBoolean(key, true);
    }

    /**
     * Removes only these ten keys, so any other key in the file survives. apply returns before the
     * write reaches disk.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("apikey");
        editor.remove("TRMtoken");
        editor.remove("RCtoken");
        editor.remove("my_userid");
        editor.remove("channel");
        editor.remove("joinKey");
        editor.remove("chat_record");
        editor.remove("order");
        editor.remove("request_gift_time");
        editor.remove("request_charge_time");
        editor.apply();
    }

}
