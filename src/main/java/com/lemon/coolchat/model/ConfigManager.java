package com.lemon.coolchat.model;

import com.lemon.coolchat.utils.PrefsStore;

/**
 * Which regional server setup the app uses, by region index (prefs "serverCountry": 0..3; 1
 * Indonesia, 2 Arabic). The index selects the region's cached data and the RongCloud id prefix.
 */
public class ConfigManager {

    /**
     * The index is stored as given. Callers must keep it within 0..3.
     */
    public void setServerConfig(int server) {
        PrefsStore.getInstance().putInt("serverCountry", server);
    }
}
