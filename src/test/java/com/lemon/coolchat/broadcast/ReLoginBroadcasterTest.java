package com.lemon.coolchat.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.server.HeartbeatService;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Session expiry: the server answers 2, ApiClient sends the token action, the app closes its screens and ends at the launcher. */
public class ReLoginBroadcasterTest extends AppTestBase {

    @Test
    public void aSessionTheServerNoLongerKnowsEndsAtTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signInToMainScreen().get();
        // An apikey the server never issued, so the next request is answered as an expired
        // session.
        PrefsStore.getInstance().putString("apikey", "a-session-the-server-forgot");

        // The heartbeat service's request is the first to carry the unknown key.
        Robolectric.buildService(HeartbeatService.class).create();
        String[] started = new String[1];
        // Other screens may start first. The loop keeps reading started intents until the launcher
        // ConvertActivity appears.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started[0] = next.getComponent().getClassName();
            return ConvertActivity.class.getName().equals(started[0]);
        });
        // Both the API key and the RTM token are cleared.
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
        assertEquals("", PrefsStore.getInstance().getString("TRMtoken"));
        // The main screen does not stay behind the sign-in.
        assertTrue(main.isFinishing());
    }
}
