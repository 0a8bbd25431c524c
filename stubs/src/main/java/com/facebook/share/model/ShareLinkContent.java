/* Stand-in for the Facebook SDK (com.facebook.share.model): a link to share, built with its Builder. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * No getContentUrl here, unlike the SDK; the URL shows only through toString.
 */
public final class ShareLinkContent extends ShareContent {

    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
    }

    @Override
    public String toString() {
        return "ShareLinkContent{contentUrl=" + mContentUrl + "}";
    }

    public static final class Builder {
        private Uri mContentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
