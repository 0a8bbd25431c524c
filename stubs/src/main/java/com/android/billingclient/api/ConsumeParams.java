/* Stand-in for the Google Play Billing library (com.android.billingclient.api): names the purchase token
 * that consumeAsync removes from the owned purchases. */
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String mPurchaseToken;

    private ConsumeParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // A null token is accepted here; the library's build rejects it.
            return new ConsumeParams(mPurchaseToken);
        }
    }
}
