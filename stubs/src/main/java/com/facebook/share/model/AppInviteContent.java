/* Stand-in for the Facebook SDK (com.facebook.share.model): an app invite, carrying its app-link and preview URLs. */
package com.facebook.share.model;

/**
 * Unlike the SDK's Parcelable class, this stub holds only the two URLs and cannot go into a
 * Parcel.
 */
public final class AppInviteContent {

    private final String mApplinkUrl;
    private final String mPreviewImageUrl;

    private AppInviteContent(Builder builder) {
        mApplinkUrl = builder.mApplinkUrl;
        mPreviewImageUrl = builder.mPreviewImageUrl;
    }

    public String getApplinkUrl() {
        return mApplinkUrl;
    }

    public String getPreviewImageUrl() {
        return mPreviewImageUrl;
    }

    @Override
    public String toString() {
        return "AppInviteContent{applinkUrl=" + mApplinkUrl + ", previewImageUrl=" + mPreviewImageUrl + "}";
    }

    public static final class Builder {
        private String mApplinkUrl;
        private String mPreviewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            mPreviewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
