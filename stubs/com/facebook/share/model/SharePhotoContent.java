/* Stand-in for the Facebook SDK's SharePhotoContent: a share of one or more photos. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    private final List<SharePhoto> photos;

    /**
     * The stub gives no way to read the photos back, unlike the SDK's SharePhotoContent, which has
     * getPhotos.
     */
    private SharePhotoContent(Builder builder) {
        super(builder);
        photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    public static final class Builder extends ShareContent.Builder<SharePhotoContent, Builder> {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        @Override
        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
