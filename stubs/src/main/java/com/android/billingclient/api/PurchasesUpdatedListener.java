/* Stand-in for the Google Play Billing library (com.android.billingclient.api): receives the outcome of
 * launchBillingFlow (USER_CANCELED with no list when unpaid, OK with the new Purchase when paid). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
