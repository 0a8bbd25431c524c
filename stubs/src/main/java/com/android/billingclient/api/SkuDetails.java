/* Stand-in for the Google Play Billing library (com.android.billingclient.api): a product's details, kept as
 * the JSON the stand-in client built from the SKU and type asked for; the product id is read back from it. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mOriginalJson;

    SkuDetails(String jsonSkuDetails) {
        mOriginalJson = jsonSkuDetails;
    }

    static SkuDetails of(String sku, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad SKU " + sku, e);
        }
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    String getSku() {
        return parse().optString("productId", null);
    }

    String getType() {
        return parse().optString("type", null);
    }

    private JSONObject parse() {
        try {
            return new JSONObject(mOriginalJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
