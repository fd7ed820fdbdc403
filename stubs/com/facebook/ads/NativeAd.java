// Stand-in for the Facebook Audience Network's NativeAd. It shows no ad: every load ends in
// onError with NO_FILL, so no ad is ever loaded, and the getters have nothing to return.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        Log.i("NativeAd", "no ad for placement " + placementId);
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        Log.i("NativeAd", "no ad is loaded to register");
    }

    public void unregisterView() {
    }

    /**
     * An ad image; none exists here since no ad loads.
     */
    public static class Image {

        public String getUrl() {
            return null;
        }
    }
}
