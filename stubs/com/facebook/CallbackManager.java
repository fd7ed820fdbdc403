// Stand-in for the Facebook SDK's CallbackManager. The stand-in login and share answer their
// callbacks directly (see login.LoginManager and share.ShareApi), so no result of theirs comes
// back through activity results.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /**
     * Returns false: the stand-in SDK starts no activity, so no result here is one of its own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
