/*
 * Stand-in for tungdx android-media-picker's vn.tungdx.mediapicker.activities.MediaPickerActivity: instead of
 * its own gallery it hands over to the device's media store picker (ACTION_PICK, or ACTION_GET_CONTENT when
 * nothing handles that) and returns the chosen items as MediaItems. Needs its <activity> entry in the manifest.
 */
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {
    public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
    public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";
    private static final int REQUEST_SYSTEM_PICKER = 1;

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        activity.startActivityForResult(intent(activity, options), requestCode);
    }

    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        fragment.startActivityForResult(intent(fragment.requireContext(), options), requestCode);
    }

    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        return data == null ? null : data.getParcelableArrayListExtra(EXTRA_MEDIA_SELECTED);
    }

    private static Intent intent(android.content.Context context, MediaOptions options) {
        return new Intent(context, MediaPickerActivity.class).putExtra(EXTRA_MEDIA_OPTIONS, options);
    }

    private MediaOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS);
        if (options == null) options = new MediaOptions.Builder().build();
        if (savedInstanceState != null) return; // the system picker is already up
        boolean video = options.canSelectVideo() && !options.canSelectPhoto();
        boolean multi = video ? options.canSelectMultiVideo() : options.canSelectMultiPhoto();
        String type = video ? "video/*" : options.canSelectVideo() ? "*/*" : "image/*";
        Intent pick = new Intent(Intent.ACTION_PICK, video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType(type).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        if (pick.resolveActivity(getPackageManager()) == null) {
            pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        }
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) return;
        ArrayList<MediaItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) add(items, clip.getItemAt(i).getUri());
            } else {
                add(items, data.getData());
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_MEDIA_SELECTED, items));
        }
        finish();
    }

    private void add(ArrayList<MediaItem> items, Uri uri) {
        if (uri == null) return;
        String mime = getContentResolver().getType(uri);
        boolean video = mime != null ? mime.startsWith("video/") : options.canSelectVideo() && !options.canSelectPhoto();
        items.add(new MediaItem(video ? MediaItem.VIDEO : MediaItem.PHOTO, uri));
    }
}
