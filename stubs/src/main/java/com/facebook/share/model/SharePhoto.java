/* Stand-in for the Facebook SDK (com.facebook.share.model): one photo to share, from a Bitmap or an image URL. */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {

    private final Bitmap mBitmap;
    private final Uri mImageUrl;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
        mImageUrl = builder.mImageUrl;
    }

    @Override
    public String toString() {
        // The SDK has getImageUrl and getBitmap; here only toString shows them, the URL winning
        // when both are set.
        if (mImageUrl != null) {
            return "SharePhoto{imageUrl=" + mImageUrl + "}";
        }
        if (mBitmap != null) {
            return "SharePhoto{bitmap=" + mBitmap.getWidth() + "x" + mBitmap.getHeight() + "}";
        }
        return "SharePhoto{empty}";
    }

    public static final class Builder {
        private Bitmap mBitmap;
        private Uri mImageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
