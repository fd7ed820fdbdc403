// Stand-in for the Facebook SDK's AccessToken: the token of the local account that
// login.LoginManager signs in (see there for the settings).
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Set by LoginManager on a successful login, cleared by its logOut.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * The local account's token does not expire; it lasts until logOut.
     */
    public boolean isExpired() {
        return false;
    }
}
