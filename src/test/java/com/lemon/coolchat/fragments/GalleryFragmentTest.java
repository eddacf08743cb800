package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.utils.PrefsStore;
import com.photoview.ImagePagerActivity;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A broadcaster's photo page on the "me" tab. */
public class GalleryFragmentTest extends AppTestBase {

    @Test
    public void aPickedPhotoIsUploadedListedPreviewedMadeTheCoverAndRemoved() throws Exception {
        MainActivity main = meTab("mia");
        View page = photoPage(main);
        RecyclerView list = page.findViewById(R.id.right_recycler_view);
        pickPhoto(main, page);
        // The server, the adapter and the first row's completed_view are all awaited, so the
        // clicks below act on a finished item and not on the placeholder shown during upload.
        waitFor(() -> photos().size() == 1 && list.getAdapter().getItemCount() == 1
                && listItem(list, 0).findViewById(R.id.completed_view).getVisibility() == View.GONE);
        String url = photos().get(0).getAsJsonObject().get("url").getAsString();

        // Tapping a row opens the image pager, and the served url comes first in "image_urls".
        listItem(list, 0).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringArrayExtra("image_urls")[0]);

        listItem(list, 0).performLongClick();
        // Sheet item 0 on a long-pressed photo makes it the cover.
        tapSheetItem(0);
        waitFor(() -> photos().get(0).getAsJsonObject().get("isCover").getAsBoolean());
        // The server flag and the row's mask_layer are awaited separately because the list can
        // redraw later than the server changes.
        waitFor(() -> listItem(list, 0).findViewById(R.id.mask_layer).getVisibility() == View.VISIBLE);

        listItem(list, 0).performLongClick();
        // Sheet item 1 removes the photo.
        tapSheetItem(1);
        waitFor(() -> photos().size() == 0 && list.getAdapter().getItemCount() == 0);
        // With no photos left, the take_photos prompt shows again.
        assertTrue(page.findViewById(R.id.take_photos).isShown());
    }

    @Test
    public void anotherAccountSeesOnlyItsOwnPhotos() throws Exception {
        MainActivity sari = meTab("sari");
        View page = photoPage(sari);
        pickPhoto(sari, page);
        waitFor(() -> photos().size() == 1 && ((RecyclerView) page.findViewById(R.id.right_recycler_view)).getAdapter().getItemCount() == 1);

        // Signing in as ayu switches the stored apikey, so photos() now lists ayu's media, not
        // sari's.
        RecyclerView list = photoPage(meTab("ayu")).findViewById(R.id.right_recycler_view);
        assertEquals(0, photos().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoRefusedAsNotClearLeavesNoPreviewAndTheUploadButtonFree() throws Exception {
        MainActivity main = meTab("layla");
        // another user reported this account: the server refuses its pictures (35)
        String reporter = api("/api/login", "{\"type\":\"seed\",\"id\":\"ayu\"}", null).getAsJsonObject("data").get("apikey").getAsString();
        // The report names the uid in PrefsStore, so it must come after meTab has signed layla in.
        api("/api/reportUser", "{\"uid\":\"" + PrefsStore.getInstance().getUserId() + "\",\"type\":1}", reporter);
        View page = photoPage(main);
        pickPhoto(main, page);
        waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // A message is read only from a dialog that is still showing; until then the wait
            // keeps polling.
            TextView message = shown == null || !shown.isShowing() ? null : shown.findViewById(android.R.id.message);
            return message != null && main.getString(R.string.upload_not_clear).contentEquals(message.getText());
        });
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.right_recycler_view)).getAdapter().getItemCount());
        page.findViewById(R.id.iv_video_upload).performClick();
        // After a refusal, the button must not answer with the wait-for-upload toast.
        assertNotEquals(main.getString(R.string.wait_upload_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterEachOfTwoPhotosUploadedInARowTheUploadButtonOpensTheChooserAgain() throws Exception {
        RongIMClient.getInstance().logout(); // as in a new process (the IM stand-in outlives one test): the notices reach this user
        MainActivity main = meTab("ayu");
        View page = photoPage(main);
        RecyclerView list = page.findViewById(R.id.right_recycler_view);
        for (int uploaded = 1; uploaded <= 2; uploaded++) {
            pickPhoto(main, page);
            int count = uploaded;
            waitFor(() -> photos().size() == count && list.getAdapter().getItemCount() == count);
            // the review notice that follows the upload frees the button: it opens the chooser, not the wait toast
            waitFor(() -> {
                // The click is repeated on each poll. Until the notice arrives it only gives a
                // toast, so success is a new dialog.
                Dialog before = ShadowDialog.getLatestDialog();
                page.findViewById(R.id.iv_video_upload).performClick();
                return ShadowDialog.getLatestDialog() != before;
            });
            // Dismissed so the chooser is not left open for the next round's tap.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * Uses whatever apikey is stored now, so it reports the account signed in last.
     */
    private static JsonArray photos() {
        return api("/api/getMediaList", "{\"type\":\"photo\"}", PrefsStore.getInstance().getString("apikey")).getAsJsonArray("data");
    }

    private static View photoPage(MainActivity main) {
        // The header name being filled is the sign that the "me" page has loaded, before its pager
        // is turned.
        waitFor(() -> ((TextView) main.findViewById(R.id.member_tv)).getText().length() > 0);
        SelfNewFragment me = fragment(main.getSupportFragmentManager(), SelfNewFragment.class);
        ((ViewPager) main.findViewById(R.id.vipCenter)).setCurrentItem(1);
        View page = fragment(me.getChildFragmentManager(), GalleryFragment.class).getView();
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.right_recycler_view)).getAdapter() != null);
        return page;
    }

    /** The upload button, the gallery item, and the picture the device's gallery hands back. */
    private static void pickPhoto(MainActivity main, View page) throws Exception {
        page.findViewById(R.id.iv_video_upload).performClick();
        // Sheet item 1 is the gallery entry; it must start an ACTION_PICK.
        tapSheetItem(1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The fixed name means each call overwrites the same 300×200 PNG in the cache dir.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
