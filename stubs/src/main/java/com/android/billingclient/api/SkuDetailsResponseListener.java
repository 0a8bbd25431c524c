/* Stand-in for the Google Play Billing library (com.android.billingclient.api): receives the SkuDetails that
 * querySkuDetailsAsync built for the SKUs asked for. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
