/*
 * Stand-in for tungdx android-media-picker's vn.tungdx.mediapicker.MediaItem: one picked photo or video.
 * getPathOrigin() gives a readable file path: the media store's path when it has one, else a copy of the
 * content in the app's cache (scoped storage).
 */
package vn.tungdx.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaItem implements Parcelable {
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private final int type;
    private final Uri uriOrigin;
    private String pathOrigin;

    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin;
    }

    public int getType() {
        return type;
    }

    public boolean isVideo() {
        return type == VIDEO;
    }

    public boolean isPhoto() {
        return type == PHOTO;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    /** A file path for the item; null when it cannot be read. */
    public String getPathOrigin(Context context) {
        if (pathOrigin != null && new File(pathOrigin).isFile()) return pathOrigin;
        if (uriOrigin == null) return null;
        if ("file".equals(uriOrigin.getScheme())) return pathOrigin = uriOrigin.getPath();
        String name = null;
        try (Cursor c = context.getContentResolver().query(uriOrigin, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = data >= 0 ? c.getString(data) : null;
                if (path != null && new File(path).canRead()) return pathOrigin = path;
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = display >= 0 ? c.getString(display) : null;
            }
        } catch (Exception ignored) {
        }
        if (name == null) name = (isVideo() ? "video_" : "photo_") + System.currentTimeMillis() + (isVideo() ? ".mp4" : ".jpg");
        File dir = new File(context.getCacheDir(), "mediapicker");
        File copy = new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_"));
        try (InputStream in = context.getContentResolver().openInputStream(uriOrigin)) {
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) return null;
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return pathOrigin = copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(uriOrigin, flags);
        dest.writeString(pathOrigin);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            MediaItem m = new MediaItem(in.readInt(), in.readParcelable(Uri.class.getClassLoader()));
            m.pathOrigin = in.readString();
            return m;
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
