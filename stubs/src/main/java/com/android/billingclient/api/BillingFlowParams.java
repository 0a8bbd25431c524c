/* Stand-in for the Google Play Billing library (com.android.billingclient.api): what launchBillingFlow is
 * asked to buy (the SkuDetails) and for whom (the obfuscated account id written into the purchase). */
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails mSkuDetails;
    private final String mObfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        mSkuDetails = skuDetails;
        mObfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;
        private String mObfuscatedAccountId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * build() here accepts a missing SkuDetails; the library's build rejects it.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails, mObfuscatedAccountId);
        }
    }
}
