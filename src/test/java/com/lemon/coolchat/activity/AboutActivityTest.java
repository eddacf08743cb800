package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The About screen, opened from the settings screen; its back image closes it. */
public class AboutActivityTest extends AppTestBase {

    @Test
    public void settingsOpenAboutWhichShowsTheVersionAndCloses() {
        // Built without an intent, as settings needs none here.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_about_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(about.getString(R.string.activity_about_title),
                ((TextView) about.findViewById(R.id.top_bar_title_tv)).getText().toString());
        // The version text must match this literal exactly.
        assertEquals("V1.3.3", ((TextView) about.findViewById(R.id.vername)).getText().toString());
        about.findViewById(R.id.top_bar_back_img).performClick();
        // The back image only finishes the screen; no result is checked.
        assertTrue(about.isFinishing());
    }
}
