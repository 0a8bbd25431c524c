/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): the session a stand-in sign-in hands out. */
package com.twitter.sdk.android.core;

/**
 * Equality here is by identity, unlike Twitter Kit's value-based session equality.
 */
public class TwitterSession {

    private final TwitterAuthToken mAuthToken;
    private final long mUserId;
    private final String mUserName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        mAuthToken = authToken;
        mUserId = userId;
        mUserName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
