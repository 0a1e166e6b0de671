/*
 * Stand-in for the Facebook SDK's Profile: the logged-in user's public profile, made locally by the
 * login stand-in.
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    /** The current profile, or null when nobody is logged in. */
    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    /** The name. */
    public String getName() {
        return name;
    }

    /** The profile picture URI. */
    public Uri getPictureUri() {
        return pictureUri;
    }
}
