package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.AppConstants;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout and the app language from the settings screen, after a real sign-in. */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void logoutEndsTheSessionAndBothSignInsAndReturnsToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Start from the package's launch intent, as a real app start does, so the sign-in goes
        // through the same first screen.
        Activity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        Intent next = waitForStart(convert);
        signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, next).setup().get());

        // Built without an intent: the settings screen needs only the signed-in state left by the
        // steps above.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        next = waitForStart(settings);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen replaces the task, so back cannot return to a signed-in screen.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags lets other flags on the intent vary without failing the
        // check.
        assertEquals(newTask, next.getFlags() & newTask);
        // Logout leaves both stored tokens as empty strings rather than removing them.
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
        assertEquals("", PrefsStore.getInstance().getString("TRMtoken"));
        // The Google account is signed out too, not only the app session.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }
    @Test
    public void aLanguageChosenInSettingsBecomesTheAppLanguage() {
        MainActivity main = signInToMainScreen().get();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.setting_language_layout).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // The third choice: Arabic (language index 2).
        choices.getListView().performItemClick(null, 2, 2);
        // Let the posted language switch and the screen rebuilds run before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ar-sa", MyApplication.getInstance().getLanguageTag());
        assertEquals(AppConstants.arabicLocale, MyApplication.getInstance().getResources().getConfiguration().locale);
        // The index is stored, so the choice survives a restart.
        assertEquals(2, PrefsStore.getInstance().getIntOrZero("language"));
        // The open screens are built again in the new language.
        assertEquals(AppConstants.arabicLocale, MainActivity.instance.getResources().getConfiguration().locale);
        // A different MainActivity instance shows the home screen was recreated, not just given
        // new resources.
        assertNotSame(main, MainActivity.instance);
        // The settings screen, built again, shows its texts in Arabic.
        TextView title = settings.get().findViewById(R.id.top_bar_title_tv);
        assertEquals("الإعدادات", title.getText().toString());
        assertEquals("تسجيل الخروج", ((TextView) settings.get().findViewById(R.id.btn_logout)).getText().toString());
    }
}
