/* Stand-in for the Facebook SDK (com.facebook.share.model): a video share, built with its Builder. */
package com.facebook.share.model;

/**
 * Only the video, with no getter; the SDK adds title, description and preview photo.
 */
public final class ShareVideoContent extends ShareContent {

    private final ShareVideo mVideo;

    private ShareVideoContent(Builder builder) {
        mVideo = builder.mVideo;
    }

    @Override
    public String toString() {
        return "ShareVideoContent{video=" + mVideo + "}";
    }

    public static final class Builder {
        private ShareVideo mVideo;

        public Builder setVideo(ShareVideo video) {
            mVideo = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
