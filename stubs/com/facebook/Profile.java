// Stand-in for the Facebook SDK's Profile. The local account has a profile only when the system
// property "facebook.standin.pictureUri" names its picture (e.g. a file:// uri): login.LoginManager
// then sets it on login. Without that setting there is no current profile, as in the SDK before
// the profile is fetched.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final Uri pictureUri;

    public Profile(Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /**
     * The one picture of the local account, whatever the size asked for.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri;
    }
}
