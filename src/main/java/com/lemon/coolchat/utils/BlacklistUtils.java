package com.lemon.coolchat.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The users this user has blocked, kept in prefs "blacklist" as comma-separated uids. Messages
 * and calls from them are dropped.
 */
public class BlacklistUtils {

    private static final String KEY = "blacklist";
    private static BlacklistUtils instance = new BlacklistUtils();

    public static synchronized BlacklistUtils getInstance() {
        if (instance == null) {
            instance = new BlacklistUtils();
        }
        return instance;
    }

    /**
     * Called when the server has confirmed a block.
     */
    public synchronized void add(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        // This read-modify-write is under the instance lock, so two adds on this instance cannot
        // lose one another.
        Set<String> uids = read();
        if (uids.add(uid)) {
            // Only written when the uid was new; adding a duplicate leaves prefs untouched.
            PrefsStore.getInstance().putString(KEY, TextUtils.join(",", uids));
        }
    }

    public synchronized boolean isBlacklisted(String uid) {
        return !TextUtils.isEmpty(uid) && read().contains(uid);
    }

    private Set<String> read() {
        String stored = PrefsStore.getInstance().getString(KEY);
        // Insertion order is kept, so the stored string lists uids in the order they were blocked.
        Set<String> uids = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(stored)) {
            // Uids must not contain a comma, because the stored list is split on it.
            uids.addAll(Arrays.asList(stored.split(",")));
        }
        return uids;
    }
}
