/*
 * Stand-in for the Facebook SDK (com.facebook): the access token a stand-in sign-in hands out, made from the
 * account the run set with LoginManager.setAccount. Holds the current token until LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + mUserId + "}";
    }
}
