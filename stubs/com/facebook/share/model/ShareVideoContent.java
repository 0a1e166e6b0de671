/* Stand-in for the Facebook SDK's ShareVideoContent: a share of one video. */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private final String contentDescription;
    private final ShareVideo video;

    /**
     * The stub gives no way to read these fields back, unlike the SDK's ShareVideoContent, which
     * has getContentDescription and getVideo.
     */
    private ShareVideoContent(Builder builder) {
        super(builder);
        contentDescription = builder.contentDescription;
        video = builder.video;
    }

    public static final class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        private String contentDescription;
        private ShareVideo video;

        /** Sets the content description. */
        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        @Override
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
