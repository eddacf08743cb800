package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.RefreshDirection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home page's list answered with result 2 (session unknown) signs out through BaseFragment.logout. */
public class BroadcasterListFragment2Test extends AppTestBase {

    @Test
    public void aSessionTheServerNoLongerKnowsSignsOutFromTheHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signInToMainScreen().get();
        PrefsStore.getInstance().putString("apikey", "a-session-the-server-forgot");

        // The user pulls the home list down to refresh it.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof BroadcasterListFragment2) {
                ((BroadcasterListFragment2) page).onRefresh(RefreshDirection.TOP);
            }
        }
        String[] started = new String[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started[0] = next.getComponent().getClassName();
            return LoginActivity.class.getName().equals(started[0]);
        });
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
        assertEquals("", CacheUtil.getString("account"));
    }
}
