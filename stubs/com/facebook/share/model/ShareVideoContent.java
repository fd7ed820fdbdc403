// Stand-in for the Facebook SDK's ShareVideoContent: a video with its title and description.
// Nothing is posted here, so none of them is kept.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {

    public static class Builder {

        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
