// Stand-in for Google Play services' ConnectionResult: the availability codes the app checks.
// The stand-in client never fails to connect, so no ConnectionResult is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private ConnectionResult() {
    }
}
