/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): the error a stand-in sign-in fails with. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }
}
