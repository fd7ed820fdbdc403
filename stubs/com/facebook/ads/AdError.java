// Stand-in for the Facebook Audience Network's AdError: why an ad did not load. The stand-in's
// loads all end with NO_FILL.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
