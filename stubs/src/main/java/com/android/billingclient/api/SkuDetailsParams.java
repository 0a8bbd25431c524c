/* Stand-in for the Google Play Billing library (com.android.billingclient.api): the SKUs and product type
 * querySkuDetailsAsync builds SkuDetails for. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SkuDetailsParams {
    private final List<String> mSkus;
    private final String mType;

    private SkuDetailsParams(List<String> skus, String type) {
        mSkus = skus;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkus;
    }

    String getType() {
        return mType;
    }

    public static final class Builder {
        private List<String> mSkus;
        private String mType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            List<String> skus = mSkus == null
                    ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<String>(mSkus));
            return new SkuDetailsParams(skus, mType);
        }
    }
}
