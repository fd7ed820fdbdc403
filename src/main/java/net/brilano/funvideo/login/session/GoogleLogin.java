/*
 * Runs Google Sign-In for LoginActivity and reports through Callback. startSignIn builds a
 * GoogleApiClient on first use, auto-managed by the activity, and launches the sign-in intent. The
 * activity must forward its results to handleActivityResult, which picks out
 * GOOGLE_SIGN_IN_REQUEST and passes on the ID token on success. Client connection failures also
 * end in onLoginFailed. The static helpers check the session's credential type and whether Play
 * Services is usable.
 */
package net.brilano.funvideo.login.session;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.activities.LoginActivity;

public class GoogleLogin implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in intent. handleActivityResult ignores every other code.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST = 9001;

    private net.brilano.funvideo.login.activities.LoginActivity activity;
    private GoogleApiClient client;

    private Callback callback;

    public interface Callback {

        void onLoginSucceeded(String token);

        void onLoginFailed();

    }

    public GoogleLogin(net.brilano.funvideo.login.activities.LoginActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startSignIn() {
        // The client is built on the first call and reused afterwards, so repeated taps share one
        // auto-managed client.
        if (client == null) buildClient();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST);
    }

    private void buildClient() {
        // Requests an ID token along with profile, email and two extra scopes. The ID token is
        // what handleActivityResult later passes to the callback.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"),
                        new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestProfile()
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
        // routes unresolved connection errors to onConnectionFailed.
        client = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Any non-success status, including a user cancel, becomes onLoginFailed.
            if (result.isSuccess()) {
                String token = result.getSignInAccount().getIdToken();
                callback.onLoginSucceeded(token);
            } else {
                callback.onLoginFailed();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        callback.onLoginFailed();
    }

    public static boolean isGoogleLoggedIn() {
        return SessionManager.getInstance().getCredentialType() == CredentialType.GOOGLE;
    }

    public static boolean isPlayServicesAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // SERVICE_VERSION_UPDATE_REQUIRED also counts as available. Every other status, such as
        // missing or disabled, returns false.
        return (status == ConnectionResult.SUCCESS || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
    }

    public void disconnect() {
        // Does nothing before the first startSignIn or when the client is not connected.
        if (client != null && client.isConnected()) client.disconnect();
    }

}
