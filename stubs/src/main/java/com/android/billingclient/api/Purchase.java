/* Stand-in for the Google Play Billing library (com.android.billingclient.api): a purchase the stand-in
 * client delivered. It keeps only two plain Strings (the purchase JSON and its signature), so it round-trips
 * through Gson; token, state and product are read from the JSON each time. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Purchase {

    /** Purchase states as written into the purchase JSON by the stand-in client. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
    }

    private String json;
    private String signature;

    /** For Gson. */
    private Purchase() {
    }

    Purchase(String originalJson, String signature) {
        this.json = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parse().optString("purchaseToken", null);
    }

    public int getPurchaseState() {
        return parse().optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    String getSku() {
        return parse().optString("productId", null);
    }

    private JSONObject parse() {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }

    /** The answer of the synchronous queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            mBillingResult = billingResult;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
