package com.lemon.coolchat.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are created and not yet destroyed, oldest first.
 */
public class ActivityStack {

    /**
     * Created eagerly, so the null check in getInstance only acts if the instance is ever cleared.
     */
    private static ActivityStack instance = new ActivityStack();
    /**
     * Holds strong references, so every push needs a matching pop, or the destroyed screen stays
     * in memory. Pushing the same screen twice keeps two entries.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the first equal entry. Popping a screen that was never pushed changes nothing.
     */
    public synchronized void pop(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The newest screen of exactly that class, or null when none is open.
     */
    public synchronized Activity findActivity(Class<?> cls) {
        // Walks from the end, so the newest matching screen is returned first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
