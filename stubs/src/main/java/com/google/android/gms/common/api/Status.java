/* Stand-in for Google Play services (com.google.android.gms.common.api): a status code answered by the
 * stand-in services (0 = success). */
package com.google.android.gms.common.api;

/**
 * Has no isSuccess() or status message, unlike the Play services Status.
 */
public final class Status implements Result {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
