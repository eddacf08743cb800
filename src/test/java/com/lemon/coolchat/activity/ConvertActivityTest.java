package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher's session-restore branches that AppStartTest does not take. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConvertActivityTest extends AppTestBase {

    /** Runs first (name order): nothing has opened the app in this process yet, so IM is not set up. */
    @Test
    public void aFreshProcessWithAStoredSessionGoesStraightToTheMainScreen() throws Exception {
        // Stores a session as a sign-in would, including both link tokens and the Agora app id the
        // restore reads.
        Application app = RuntimeEnvironment.getApplication();
        JsonObject data = seedSignIn("ayu");
        PrefsStore.getInstance().putString("apikey", data.get("apikey").getAsString());
        PrefsStore.getInstance().setUserId(data.get("uid").getAsString());
        PrefsStore.getInstance().putString("TRMtoken", data.get("rtmToken").getAsString());
        PrefsStore.getInstance().putString("RCtoken", data.get("imToken").getAsString());
        PrefsStore.getInstance().putString("AGORA_APPID", data.get("agoraAppId").getAsString());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStart(convert).getComponent().getClassName());
    }

    @Test
    public void aSignedOutUserReachesSignInWithoutAnyConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // No server: the remote config fails and nothing is cached.
        stopServer();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStart(convert).getComponent().getClassName());
    }
    @Test
    public void aStoredSessionWithoutItsRtmTokenIsClearedAndGoesToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        // An api key alone, with no RTM token stored, counts as a broken session.
        PrefsStore.getInstance().putString("apikey", "a-stored-session");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStart(convert).getComponent().getClassName());
        // The broken session's key is wiped, not kept for the next launch.
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
    }

    @Test
    public void everyPermissionDeniedStillReachesSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
        // Denied in the shadow package manager, so the launcher's own check sees them as denied
        // too.
        shadowOf(app).denyPermissions(perms);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        int denied = PackageManager.PERMISSION_DENIED;
        // Delivers the dialog's result by hand: every permission refused.
        convert.onRequestPermissionsResult(0, perms, new int[]{denied, denied, denied, denied});
        Intent[] next = new Intent[1];
        // Other screens may start first. This waits until a LoginActivity intent comes off the
        // queue.
        waitFor(() -> (next[0] = shadowOf(convert).getNextStartedActivity()) != null && next[0].getComponent() != null
                && LoginActivity.class.getName().equals(next[0].getComponent().getClassName()));
    }
}
