/* Stand-in for the Google Play Billing library (com.android.billingclient.api): receives the outcome of
 * consumeAsync together with the purchase token that was consumed. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
