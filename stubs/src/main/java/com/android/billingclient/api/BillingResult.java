/* Stand-in for the Google Play Billing library (com.android.billingclient.api): a response code, as the
 * stand-in client answers it (or as the SDK builds one itself). */
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;

    private BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + "}";
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public static final class Builder {
        private int mResponseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(mResponseCode);
        }
    }
}
