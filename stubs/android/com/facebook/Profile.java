/* Stand-in for the Facebook SDK's com.facebook.Profile (the signed-in user's public profile). */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static volatile Profile current;
    private final String id, name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The stand-in has no pictures. */
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
