/* Stand-in for the Facebook SDK's ShareLinkContent: a link share. */
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder);
        quote = builder.quote;
    }

    public String getQuote() {
        return quote;
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        private String quote;

        /** Sets the quote. */
        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
