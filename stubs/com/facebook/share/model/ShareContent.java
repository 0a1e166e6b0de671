/* Stand-in for the Facebook SDK's ShareContent, the base of the share dialog's contents, with its
 * Builder. */
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public abstract class ShareContent<P extends ShareContent<P, E>, E extends ShareContent.Builder<P, E>> {
    private final Uri contentUrl;
    private final List<String> peopleIds;
    private final String placeId;
    private final String pageId;
    private final ShareHashtag shareHashtag;

    protected ShareContent(Builder<P, E> builder) {
        contentUrl = builder.contentUrl;
        peopleIds = builder.peopleIds;
        placeId = builder.placeId;
        pageId = builder.pageId;
        shareHashtag = builder.shareHashtag;
    }

    /**
     * Only the URL and hashtag can be read back in this stub; people, place and page ids are
     * stored with no getter, unlike the SDK, which has getPeopleIds, getPlaceId and getPageId.
     */
    public Uri getContentUrl() {
        return contentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public abstract static class Builder<P extends ShareContent<P, E>, E extends Builder<P, E>> {
        private Uri contentUrl;
        private List<String> peopleIds;
        private String placeId;
        private String pageId;
        private ShareHashtag shareHashtag;

        @SuppressWarnings("unchecked")
        private E self() {
            return (E) this;
        }

        /** Sets the content URL. */
        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return self();
        }

        public E setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return self();
        }

        /** Sets the place id. */
        public E setPlaceId(String placeId) {
            this.placeId = placeId;
            return self();
        }

        /** Sets the page id. */
        public E setPageId(String pageId) {
            this.pageId = pageId;
            return self();
        }

        public E setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return self();
        }

        public abstract P build();
    }
}
