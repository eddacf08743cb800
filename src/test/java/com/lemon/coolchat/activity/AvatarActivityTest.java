package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.clip.ClipImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Pattern;

/** Changing the avatar from the "me" tab. */
public class AvatarActivityTest extends AppTestBase {

    @Test
    public void aCroppedGalleryPictureIsUploadedSetShownAndHandedBack() throws Exception {
        MainActivity main = meTab(null);
        // Waits for the profile to load before tapping the portrait.
        waitFor(() -> ((TextView) main.findViewById(R.id.member_tv)).getText().length() > 0);
        main.findViewById(R.id.img_portrait).performClick();
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        pickAndCrop(avatar);
        // The screen finishes only after the upload and the profile update.
        waitFor(avatar::isFinishing);

        assertNotNull(((ImageView) avatar.findViewById(R.id.avatar_img)).getDrawable());
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        String url = shadowOf(avatar).getResultIntent().getStringExtra("intend_data");
        // The URL handed back must be the portrait the server now stores.
        assertEquals(selfOnServer().get("portrait").getAsString(), url);
        // the key path: <path>/media/<today>/<uid>_<millis>_avatar.png in the bucket the credentials name
        JsonObject key = credentials();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence + 1. Month and day are not zero-padded, so a
        // one-digit month stays one digit.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        String prefix = key.get("endpoint").getAsString() + "/" + key.get("bucket").getAsString() + "/"
                + key.get("path").getAsString() + "/media/" + today + "/" + PrefsStore.getInstance().getUserId() + "_";
        // The prefix is quoted literally; only the millisecond part is matched as digits.
        assertTrue(url, Pattern.matches(Pattern.quote(prefix) + "\\d+_avatar\\.png", url));
        HttpURLConnection stored = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertTrue(stored.getContentLength() > 0);
    }

    public static JsonObject credentials() {
        // The same upload credentials the app asks for, with private false.
        return api("/api/uploadApply", "{\"private\":false}", PrefsStore.getInstance().getString("apikey")).getAsJsonObject("data");
    }

    /** Gallery, then the crop screen's OK, as the two screens hand their results back. */
    public static void pickAndCrop(AvatarActivity avatar) throws IOException {
        avatar.findViewById(R.id.gallery_layout).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Any decodable image works; a 64x64 PNG in the cache directory is used here.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery pick as Android would, with the file's URI as data.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent clip = shadowOf(avatar).getNextStartedActivity();
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        crop.findViewById(R.id.clip_ok).performClick();
        // The crop screen's own result is handed back to the avatar screen.
        shadowOf(avatar).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
