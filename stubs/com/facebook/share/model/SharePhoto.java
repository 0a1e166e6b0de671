/* Stand-in for the Facebook SDK's SharePhoto: one photo of a photo share. */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto extends ShareMedia {
    private final Uri imageUrl;
    private final String caption;

    /**
     * The stub keeps the image URL and caption but gives no way to read them back, unlike the
     * SDK's SharePhoto, which has getImageUrl and getCaption.
     */
    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
        caption = builder.caption;
    }

    public static final class Builder {
        private Uri imageUrl;
        private String caption;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
