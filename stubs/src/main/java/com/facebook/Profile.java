/*
 * Stand-in for the Facebook SDK (com.facebook): the signed-in user's profile. The stand-in LoginManager sets the
 * current profile from the run's account when a sign-in succeeds and clears it on logOut().
 */
package com.facebook;

public final class Profile {

    private static volatile Profile sCurrent;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    @Override
    public String toString() {
        return "Profile{id=" + mId + ", name=" + mName + "}";
    }
}
