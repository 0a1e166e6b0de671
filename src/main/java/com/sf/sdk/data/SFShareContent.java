package com.sf.sdk.data;

import android.net.Uri;

import java.util.List;

/**
 * What to share and where. shareType is a MIME type ("text/plain", "image/*", "video/*");
 * sharePlatform is the package of the target app, empty or "com.android.system" for the system
 * chooser. Built only through Builder.
 */
public class SFShareContent {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareType;
    private String sharePlatform;
    private String shareHashtag;
    private List<Uri> shareUris;
    private String pageId;
    private String placeId;

    private SFShareContent(Builder builder) {
        this.shareTitle = builder.shareTitle;
        this.shareContent = builder.shareContent;
        this.shareUrl = builder.shareUrl;
        this.shareType = builder.shareType;
        this.sharePlatform = builder.sharePlatform;
        this.shareHashtag = builder.shareHashtag;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareType() {
        return shareType;
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    public String getShareHashtag() {
        return shareHashtag;
    }

    /**
     * The image or video files for "image/*" and "video/*" shares. The Builder has no setter for
     * these or for pageId and placeId (no caller gives them), so all three stay null.
     */
    public List<Uri> getShareUris() {
        return shareUris;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public static class Builder {
        private String shareTitle;
        private String shareContent;
        private String shareUrl;
        private String shareType;
        private String sharePlatform;
        private String shareHashtag;

        public Builder() {
        }

        public Builder setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public Builder setShareContent(String shareContent) {
            this.shareContent = shareContent;
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder setShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setSharePlatform(String sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public Builder setShareHashtag(String shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public SFShareContent build() {
            return new SFShareContent(this);
        }
    }
}
