/* Stand-in for the Google Play Billing library (com.android.billingclient.api): the connection listener,
 * told (posted to the main looper) when startConnection has finished. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
