package com.lemon.coolchat.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs on the plain runner instead of AppTestBase, so the store is set up only by the init below.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void clearAllRemovesTheSessionAndKeepsSettings() {
        PrefsStore store = PrefsStore.getInstance();
        store.init(RuntimeEnvironment.getApplication());
        store.setUserId("42");
        store.putString("apikey", "key");
        store.putString("RCtoken", "im");
        store.putInt("language", 2);

        store.clearAll();

        assertEquals("", store.getUserId());
        assertEquals("", store.getString("apikey"));
        assertEquals("", store.getString("RCtoken"));
        // Reading the "config" file directly shows the setting survived on disk, not only in
        // memory.
        assertEquals(2, store.getIntOrZero("language"));
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("config", Context.MODE_PRIVATE).getInt("language", 0));
    }
}
