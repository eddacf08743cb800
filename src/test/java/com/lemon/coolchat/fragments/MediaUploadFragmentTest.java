package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.activity.VideoViewPlayActivity;
import com.lemon.coolchat.utils.PrefsStore;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A broadcaster's video page on the "me" tab. */
public class MediaUploadFragmentTest extends AppTestBase {

    @Test
    public void aPickedVideoIsCompressedUploadedListedPlayedLockedUnlockedAndRemoved() throws Exception {
        MainActivity main = meTab("layla");
        View page = videoPage(main);
        RecyclerView list = page.findViewById(R.id.recyclerView);

        pickVideo(main, page, recording("clip.mp4"));

        waitFor(() -> videos().size() == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1
                && listItem(list, 0).findViewById(R.id.completed_view).getVisibility() == View.GONE);
        JsonObject served = videos().get(0).getAsJsonObject();
        // The served url ends in "_<uid>.mp4", so the stored name carries the uploader's uid.
        assertTrue(served.get("url").getAsString().endsWith("_" + PrefsStore.getInstance().getUserId() + ".mp4"));

        listItem(list, 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player takes the url under "intend_data" and the cover under "thumbnail".
        assertEquals(served.get("url").getAsString(), play.getStringExtra("intend_data"));
        assertEquals(served.get("cover").getAsString(), play.getStringExtra("thumbnail"));

        listItem(list, 0).performLongClick();
        // Sheet item 0 toggles the lock: the first tap locks, the second unlocks.
        tapSheetItem(0);
        waitFor(() -> videos().get(0).getAsJsonObject().get("locked").getAsBoolean()
                && listItem(list, 0).findViewById(R.id.layer_locked).getVisibility() == View.VISIBLE);
        listItem(list, 0).performLongClick();
        tapSheetItem(0);
        waitFor(() -> !videos().get(0).getAsJsonObject().get("locked").getAsBoolean()
                && listItem(list, 0).findViewById(R.id.layer_locked).getVisibility() == View.GONE);

        listItem(list, 0).performLongClick();
        // Sheet item 2 removes the video.
        tapSheetItem(2);
        waitFor(() -> videos().size() == 0 && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aVideoThatCannotBeCompressedLeavesNoPlaceholderAndTheAddButtonFree() throws Exception {
        MainActivity main = meTab("layla");
        View page = videoPage(main);
        RecyclerView list = page.findViewById(R.id.recyclerView);

        // the picked video is gone from the device before it is compressed
        pickVideo(main, page, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4"));
        // The file was never written, so compression fails and only the upload_failed toast shows.
        waitFor(() -> main.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        Dialog sheet = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.addButton).performClick();
        // A new dialog proves the failed upload did not leave the add button busy.
        assertNotSame(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterEachOfTwoVideosUploadedInARowTheServersVideoLeadsAndTheAddButtonOpensThePickerAgain() throws Exception {
        RongIMClient.getInstance().logout(); // as in a new process (the IM stand-in outlives one test): the notices reach this user
        MainActivity main = meTab("layla");
        View page = videoPage(main);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int uploaded = 1; uploaded <= 2; uploaded++) {
            // Each round writes its own file and registers metadata for that path.
            pickVideo(main, page, recording("clip" + uploaded + ".mp4"));
            int count = uploaded;
            // the review notice that follows the upload swaps the placeholder for the server's video
            waitFor(() -> videos().size() == count && list.getAdapter().getItemCount() == count
                    && listItem(list, 0).findViewById(R.id.completed_view).getVisibility() == View.GONE);
            Dialog before = ShadowDialog.getLatestDialog();
            // One click is enough here because the wait above already covers the review notice.
            page.findViewById(R.id.addButton).performClick();
            assertNotSame(before, ShadowDialog.getLatestDialog());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** A recording on the device, with a frame for its thumbnail. */
    private static File recording(String name) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are only zeros. Width, height, duration and frame are registered for this
            // path on ShadowMediaMetadataRetriever, so the metadata comes from there.
            out.write(new byte[200_000]);
        }
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame sits at 1,000,000 µs, which is 1 s: the middle of the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return video;
    }

    /** The video page of the "me" tab, once its list is set up. */
    private static View videoPage(MainActivity main) {
        waitFor(() -> ((TextView) main.findViewById(R.id.member_tv)).getText().length() > 0);
        SelfNewFragment me = fragment(main.getSupportFragmentManager(), SelfNewFragment.class);
        ((ViewPager) main.findViewById(R.id.vipCenter)).setCurrentItem(0);
        View page = fragment(me.getChildFragmentManager(), MediaUploadFragment.class).getView();
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter() != null);
        return page;
    }

    /** The add button, the album item, and the video the device's picker hands back. */
    private static void pickVideo(MainActivity main, View page, File video) {
        page.findViewById(R.id.addButton).performClick();
        tapSheetItem(1);
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        // The in-app picker is built and set up so that it launches the system pick itself.
        Activity picker = Robolectric.buildActivity(activityClass(pickerIntent), pickerIntent).setup().get();
        Intent systemPick = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(systemPick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Main receives the picker's own result code and intent, as the picker set them after the
        // system pick.
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static JsonArray videos() {
        return api("/api/getMediaList", "{\"type\":\"video\"}", PrefsStore.getInstance().getString("apikey")).getAsJsonArray("data");
    }
}
