// Stand-in for the Facebook SDK's AppInviteContent: the app link and preview image of an invite.
// No invite is sent here, so neither is kept.
package com.facebook.share.model;

public final class AppInviteContent {

    public static class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
