// Stand-in for Google Play services' Scope: an OAuth scope asked for at sign-in. The stand-in
// account is signed in whatever the scopes.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
