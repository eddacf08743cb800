package com.lemon.coolchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.AvatarActivity;
import com.lemon.coolchat.activity.AvatarActivityTest;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules the uploads rest on: the credentials answer, and the answer for an account under review. */
public class TakePhotosManagerTest extends AppTestBase {

    @Test
    public void theCredentialsAnswerCarriesWhatTheUploadNeedsAndAnAccountUnderReviewIsRefused() throws Exception {
        MainActivity main = meTab(null);
        // Waits until the me tab shows the member text, so the profile has loaded before the
        // credentials are requested.
        waitFor(() -> ((TextView) main.findViewById(R.id.member_tv)).getText().length() > 0);
        JsonObject key = AvatarActivityTest.credentials();
        assertTrue(key.get("endpoint").getAsString().startsWith("http://"));
        // expire must be epoch milliseconds: a value in seconds, around 1.7e9, is far below
        // currentTimeMillis, around 1.7e12, and fails.
        assertTrue(Long.parseLong(key.get("expire").getAsString()) > System.currentTimeMillis());
        // Uploads are confined to a folder named after the user, e.g. "u/42".
        assertEquals("u/" + PrefsStore.getInstance().getUserId(), key.get("path").getAsString());
        // Passing k as the message names the empty field when the check fails.
        for (String k : new String[]{"bucket", "key", "secret", "token"}) assertFalse(k, key.get(k).getAsString().isEmpty());

        // another user reported this account: its pictures wait for a review
        String reporter = api("/api/login", "{\"type\":\"seed\",\"id\":\"ayu\"}", null).getAsJsonObject("data").get("apikey").getAsString();
        api("/api/reportUser", "{\"uid\":\"" + PrefsStore.getInstance().getUserId() + "\",\"type\":1}", reporter);
        // Recorded first, so the last check can show that the refused upload left the portrait
        // unchanged.
        String before = selfOnServer().get("portrait").getAsString();
        main.findViewById(R.id.img_portrait).performClick();
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AvatarActivityTest.pickAndCrop(avatar);
        // shownText gives "" while no dialog is showing, so the wait keeps polling until the
        // warning appears.
        waitFor(() -> shownText(ShadowDialog.getLatestDialog()).equals(avatar.getString(R.string.warn_violate)));
        assertFalse(avatar.isFinishing());
        assertEquals(before, selfOnServer().get("portrait").getAsString());
    }

    /**
     * Gives "" for no dialog, a hidden one, or one without the standard message view.
     */
    private static String shownText(Dialog dialog) {
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
