// Stand-in for Google Play services' GoogleSignInApi. No Google account picker exists here: the
// sign-in intent only carries the sign-in action, and whatever result comes back for it is read
// as the sign-in of one local account, so that the app's own sign-in with its server runs.
// Settings (system properties):
//   google.standin.idToken  the account's id token (default "local-google-token")
//   google.standin.result   "success" (default), "cancel" or "error": cancel and error both give
//                           an unsuccessful result
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "net.brilano.funvideo.standin.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (!System.getProperty("google.standin.result", "success").equals("success")) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                System.getProperty("google.standin.idToken", "local-google-token")));
    }
}
