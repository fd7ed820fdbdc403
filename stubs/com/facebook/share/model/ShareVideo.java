// Stand-in for the Facebook SDK's ShareVideo: a local video file to share. Nothing is posted
// here, so the file is not kept.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {

    public static class Builder {

        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
