/*
 * Wraps the Play BillingClient, with this class as its purchase listener, and reports each event
 * to one BillingUpdatesListener. The constructor connects at once and calls
 * onBillingClientSetupFinished on success. A purchase first stores developerPayload, then queries
 * the SKU details and launches the billing flow with the first result. onPurchasesUpdated passes
 * the stored payload along and then clears it. The payload field therefore allows only one
 * purchase at a time. Every client call goes through executeServiceRequest, which reconnects first
 * when the service is marked disconnected. onDestroy ends the connection.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritatix.sdk.util.PreCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {


    /**
     * Callback methods from where the Billing Library will be called when certain events happen.
     */
    public interface BillingUpdatesListener {
        /**
         * Called only after setup reports OK.
         */
        void onBillingClientSetupFinished();

        /**
         * developerPayload is the value given to initiatePurchaseFlow; it is null for failures
         * raised before the flow launches.
         */
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases,String developerPayload);

        /**
         * Receives the purchase token and the consume response code.
         */
        void onConsumeFinished(String token,  int result);

        /**
         * Called once for each purchase that checkOutAppPurchase finds; the returned value is not
         * used here.
         */
        boolean onPurchasesOutApp(final Purchase purchase);
    }

    private static final String TAG = "BillingManager";

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final Activity mActivity;

    private BillingClient mBillingClient;

    /**
     * True after an OK setup and false after a disconnect; executeServiceRequest uses it to run
     * now or reconnect first.
     */
    private boolean isServiceConnected;

    /**
     * Non-blank while a purchase is in flight; cleared on a purchase update or a failed SKU query.
     */
    private String developerPayload;

    BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                Log.d(TAG, "Starting success.");
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });


    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cleared after forwarding so the next purchase can start. Updates that arrive with no
        // purchase in flight pass null.
        mBillingUpdatesListener.onPurchasesUpdated(result, purchases,developerPayload);
        developerPayload = null;
    }

    /**
     * Start a purchase flow
     */
    void initiatePurchaseFlow(final String skuId, final String billingType,final String userId,String developerPayload) {
        // Refuses a second purchase while one is pending. For example, if payload A is stored and
        // B is requested, the listener gets ITEM_UNAVAILABLE with a null list and payload, and A
        // stays stored.
        if(PreCheck.isNoneBlank(this.developerPayload)){
            BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
            mBillingUpdatesListener.onPurchasesUpdated(billingResult,null,null);
            return;
        }
        Log.d(TAG, "start pay developerPayload="+developerPayload+"  userId="+userId);
        // Stored before the async query, so a call made during the query is already refused.
        this.developerPayload = developerPayload;
        final List<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        querySkuDetailsAsync(billingType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                // Will receive a response indicating the purchase either succeeded or not.
                 if(billingResult.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                     mBillingUpdatesListener.onPurchasesUpdated(billingResult,null,null);
                     BillingManager.this.developerPayload = null;
                     return;
                 }
                // Only one SKU was requested, so the first details entry is the one bought.
                if (skuDetailsList != null && skuDetailsList.size() >= 1) {
                    initiatePurchaseFlow(skuDetailsList.get(0),userId);
                }else{
                    // An empty or null details list is reported as ITEM_UNAVAILABLE and releases
                    // the lock.
                    BillingResult failBillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
                    mBillingUpdatesListener.onPurchasesUpdated(failBillingResult,null,null);
                    BillingManager.this.developerPayload = null;
                }
            }
        });
    }
    /**
     * Start a purchase flow for the given sku, passing userId as the obfuscated account id.
     */
    private void initiatePurchaseFlow(final SkuDetails skuDetail,final String userId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).setObfuscatedAccountId(userId).build();
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        });
    }

    /**
     * Query the SkuDetails
     */
    void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // The response is passed straight to the caller's listener, unchanged.
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult skuDetailsResult, List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(skuDetailsResult, skuDetailsList);
                             }
                        });
            }
        });
     }

    /**
     *Consume the purchase which is consumable.
     */
    void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                // Each consume result goes to onConsumeFinished with its token and response code.
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                            mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
        }});
    }

    /**
     *Consume all the purchases which are not consumed.
     */

    void consumeAllPurchases(final String skuType) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Reads purchases of the given type from the client's local query rather than a
                // listener.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);

                if (mBillingClient != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(purchasesResult.getPurchasesList() == null)
                    {
                        return;
                    }
                    // Each purchase is consumed through consumeAsync, which again goes through
                    // executeServiceRequest.
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                          consumeAsync(purchase.getPurchaseToken());
                    }
                } else {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode() + ") was bad - quitting");
                }
        }});
    }



    /**
     *Check out the app for not consumed or acknowledge purchase
     */

    void checkOutAppPurchase() {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Checks only INAPP purchases and hands every returned purchase to
                // onPurchasesOutApp.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (mBillingClient != null && purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(purchasesResult.getPurchasesList() == null)
                    {
                        Log.w(TAG, "Billing client was null or result [ getPurchasesList() == null ]!!!");
                    } else {
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            mBillingUpdatesListener.onPurchasesOutApp(purchase);
                        }
                    }
                } else {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode() + ") was bad - quitting");
                }
        }});
    }

    /**
     * Connect to Google Play, call the executeOnSuccess command
     */

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                // On a non-OK result, isServiceConnected is left as it was and the pending
                // runnable is not run.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Setup finished. onBillingServiceDisconnected");
                // The next request through executeServiceRequest starts a new connection.
                isServiceConnected = false;
            }
        });
     }

    /**
     * Run the command now if connected, otherwise after reconnecting
     */

    private void executeServiceRequest(Runnable runnable) {
        // When disconnected, the request becomes the success action of a new connection: it runs
        // after an OK setup, and not at all if setup fails.
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Set billing to clear
     *
     */

    void onDestroy() {
        // Ends the connection only when the client is ready, then drops the reference.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

}
