/* Stand-in for tungdx android-media-picker's vn.tungdx.mediapicker.MediaOptions (what the picker may select). */
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaOptions implements Parcelable {
    private final boolean canSelectPhoto, canSelectVideo, canSelectMultiPhoto, canSelectMultiVideo;

    private MediaOptions(Builder b) {
        canSelectPhoto = b.photo;
        canSelectVideo = b.video;
        canSelectMultiPhoto = b.multiPhoto;
        canSelectMultiVideo = b.multiVideo;
    }

    private MediaOptions(Parcel in) {
        boolean[] f = new boolean[4];
        in.readBooleanArray(f);
        canSelectPhoto = f[0];
        canSelectVideo = f[1];
        canSelectMultiPhoto = f[2];
        canSelectMultiVideo = f[3];
    }

    public boolean canSelectPhoto() {
        return canSelectPhoto;
    }

    public boolean canSelectVideo() {
        return canSelectVideo;
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{canSelectPhoto, canSelectVideo, canSelectMultiPhoto, canSelectMultiVideo});
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        private boolean photo = true, video = false, multiPhoto, multiVideo;

        public Builder selectPhoto() {
            photo = true;
            video = false;
            return this;
        }

        public Builder selectVideo() {
            photo = false;
            video = true;
            return this;
        }

        public Builder canSelectMultiPhoto(boolean can) {
            multiPhoto = can;
            return this;
        }

        public Builder canSelectMultiVideo(boolean can) {
            multiVideo = can;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
