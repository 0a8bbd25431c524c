/* Stand-in for the Facebook SDK (com.facebook.share.model): a game request, carrying its message. */
package com.facebook.share.model;

/**
 * Only the message; the SDK's Parcelable class also carries recipients and title.
 */
public final class GameRequestContent {

    private final String mMessage;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "GameRequestContent{message=" + mMessage + "}";
    }

    public static final class Builder {
        private String mMessage;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
