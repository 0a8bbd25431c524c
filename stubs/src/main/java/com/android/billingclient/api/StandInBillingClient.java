/* Stand-in for the Google Play Billing library (com.android.billingclient.api): the working client behind
 * BillingClient.newBuilder(..).build(). Every answer is posted to the main looper. Unpaid by default: a
 * launchBillingFlow ends in USER_CANCELED with no list, unless BillingClient.setNextPurchasePaid(true) was called
 * (one-shot); then it delivers a Purchase built from the SkuDetails asked for. Delivered purchases are kept,
 * static like a Play account, until consumed: queryPurchases lists them, consumeAsync removes them, and buying a
 * product that is still owned answers ITEM_ALREADY_OWNED. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StandInBillingClient extends BillingClient {
    private static final String TAG = "BillingClient";

    private static final Object LOCK = new Object();
    /** One-shot: the next launchBillingFlow is paid. */
    private static boolean sNextPurchasePaid;
    /** Purchases delivered and not consumed yet: purchase token -> (sku type, purchase). */
    private static final Map<String, Owned> sOwned = new LinkedHashMap<String, Owned>();
    private static long sPurchaseCount;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final boolean mPendingPurchases;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    StandInBillingClient(Context context, PurchasesUpdatedListener listener, boolean pendingPurchases) {
        mContext = context;
        mListener = listener;
        mPendingPurchases = pendingPurchases;
    }

    static void setPaid(boolean paid) {
        synchronized (LOCK) {
            sNextPurchasePaid = paid;
        }
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        mReady = true;
        Log.d(TAG, "startConnection pendingPurchases=" + mPendingPurchases);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
            }
        });
    }

    @Override
    public void endConnection() {
        mReady = false;
        Log.d(TAG, "endConnection");
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final SkuDetails skuDetails = params == null ? null : params.getSkuDetails();
        final String sku = skuDetails == null ? null : skuDetails.getSku();
        if (sku == null) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR);
        }
        final String type = skuDetails.getType() == null ? SkuType.INAPP : skuDetails.getType();
        final String accountId = params.getObfuscatedAccountId();
        final String packageName = (activity != null ? activity : mContext).getPackageName();

        final int code;
        final List<Purchase> delivered;
        synchronized (LOCK) {
            boolean paid = sNextPurchasePaid;
            sNextPurchasePaid = false;
            if (!paid) {
                code = BillingResponseCode.USER_CANCELED;
                delivered = null;
            } else if (ownedSku(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
                delivered = null;
            } else {
                Purchase purchase = newPurchase(sku, accountId, packageName, ++sPurchaseCount);
                sOwned.put(purchase.getPurchaseToken(), new Owned(type, purchase));
                code = BillingResponseCode.OK;
                delivered = new ArrayList<Purchase>(Collections.singletonList(purchase));
            }
        }
        Log.d(TAG, "launchBillingFlow sku=" + sku + " account=" + accountId + " -> " + code
                + (delivered == null ? "" : " " + delivered.get(0).getOriginalJson()));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(BillingResult.of(code), delivered);
            }
        });
        return BillingResult.of(BillingResponseCode.OK);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code;
        final List<SkuDetails> details;
        if (!mReady) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
            details = null;
        } else {
            code = BillingResponseCode.OK;
            details = new ArrayList<SkuDetails>();
            for (String sku : params.getSkusList()) {
                details.add(SkuDetails.of(sku, params.getType()));
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResult.of(code), details);
            }
        });
    }

    @Override
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code;
        if (!mReady) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (LOCK) {
                code = token != null && sOwned.remove(token) != null
                        ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        Log.d(TAG, "consumeAsync token=" + token + " -> " + code);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResult.of(code), token);
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<Purchase>();
        synchronized (LOCK) {
            for (Owned owned : sOwned.values()) {
                if (owned.type.equals(skuType)) {
                    list.add(owned.purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK), list);
    }

    /** Called with LOCK held. */
    private static boolean ownedSku(String sku) {
        for (Owned owned : sOwned.values()) {
            if (sku.equals(owned.purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String sku, String accountId, String packageName, long count) {
        long purchaseTime = System.currentTimeMillis();
        String token = hex(sha256(packageName + "|" + sku + "|" + accountId + "|" + purchaseTime + "|" + count));
        // an order number of 17 digits taken from the token, grouped like a Play order id
        long number = Long.parseLong(token.substring(0, 15), 16) % 100000000000000000L;
        String digits = String.format(Locale.US, "%017d", number);
        String orderId = "GPA." + digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-"
                + digits.substring(8, 12) + "-" + digits.substring(12);
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("purchaseToken", token);
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            String text = json.toString();
            String signature = Base64.encodeToString(sha256(text), Base64.NO_WRAP);
            return new Purchase(text, signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static final class Owned {
        final String type;
        final Purchase purchase;

        Owned(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }
    }
}
