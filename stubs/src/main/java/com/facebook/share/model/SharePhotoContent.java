/* Stand-in for the Facebook SDK (com.facebook.share.model): photos to share, built with its Builder. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(Builder builder) {
        // No getPhotos here, unlike the SDK; the copied list shows only through toString.
        mPhotos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.mPhotos));
    }

    @Override
    public String toString() {
        return "SharePhotoContent{photos=" + mPhotos + "}";
    }

    public static final class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                mPhotos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
