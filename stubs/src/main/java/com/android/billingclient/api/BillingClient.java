/* Stand-in for the Google Play Billing library (com.android.billingclient.api): the client the SDK talks to.
 * It answers unpaid (launchBillingFlow ends in USER_CANCELED) unless a test's own call to setNextPurchasePaid(true)
 * made the next purchase paid; a paid purchase is built from the SKU asked for and stays owned until consumed. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BillingClient {

    /** Product types (used by the SDK as an annotation on String parameters too). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Response codes this stand-in answers with. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test hook: decides whether the next launchBillingFlow (of any client) is paid. One-shot: the next
     * launchBillingFlow consumes it, so every later purchase is unpaid again unless this is called again.
     */
    public static void setNextPurchasePaid(boolean paid) {
        StandInBillingClient.setPaid(paid);
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StandInBillingClient(mContext, mListener, mPendingPurchases);
        }
    }
}
