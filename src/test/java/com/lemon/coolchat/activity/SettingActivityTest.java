package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logout from the settings screen, after a real sign-in. */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void logoutEndsTheSessionAndBothSignInsAndReturnsToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        Intent next = waitForStart(convert);
        signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, next).setup().get());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        next = waitForStart(settings);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
        assertEquals("", PrefsStore.getInstance().getString("TRMtoken"));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }
}
