package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher's session-restore branches that AppStartTest does not take. */
public class ConvertActivityTest extends AppTestBase {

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
        PrefsStore.getInstance().putString("apikey", "a-stored-session");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStart(convert).getComponent().getClassName());
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
    }
}
