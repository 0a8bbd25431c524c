/* Stand-in for Google+ sharing (com.google.android.gms.plus): PlusShare.Builder builds a plain ACTION_SEND
 * Intent from the type, text and content URL it was given (the URL also goes in as the extra "contentUrl"),
 * and logs what it built (tag "PlusShare"). */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class PlusShare {
    private static final String TAG = "PlusShare";

    private PlusShare() {
    }

    public static class Builder {
        private final Activity mActivity;
        private String mType;
        private CharSequence mText;
        private Uri mContentUrl;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setType(String mimeType) {
            mType = mimeType;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mContentUrl = uri;
            return this;
        }

        public Intent getIntent() {
            // Sets no package, so any ACTION_SEND handler may take it; the Play services builder
            // aims the intent at the Google+ app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (mType != null) {
                intent.setType(mType);
            }
            String text = mText == null ? null : mText.toString();
            if (mContentUrl != null) {
                intent.putExtra("contentUrl", mContentUrl);
                text = text == null || text.isEmpty() ? mContentUrl.toString() : text + " " + mContentUrl;
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            Log.d(TAG, "share from " + mActivity.getPackageName() + " type=" + mType + " text=" + mText
                    + " contentUrl=" + mContentUrl);
            return intent;
        }
    }
}
