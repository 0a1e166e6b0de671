/* Stand-in for the Facebook SDK's ShareMediaContent: a share of several photos and videos. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    /**
     * The media list has no getter in this stub, unlike the SDK's getMedia, so what was added
     * cannot be read back.
     */
    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        super(builder);
        media = Collections.unmodifiableList(new ArrayList<>(builder.media));
    }

    public static final class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            if (medium != null) {
                media.add(medium);
            }
            return this;
        }

        @Override
        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
