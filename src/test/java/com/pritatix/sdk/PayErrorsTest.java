package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.pritatix.sdk.channel.ChannelService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * J18's error paths: the order refused (also when no pay-data handler is passed), the verify unreachable, and the
 * unfinished order re-sent at the next pay.
 */
public class PayErrorsTest extends GameHarness {

    private static String order(String userId, String orderId, String money, String productId) {
        return "{\"money\":\"" + money + "\",\"currency\":\"USD\",\"orderId\":\"" + orderId + "\","
                + (productId == null ? "" : "\"productId\":\"" + productId + "\",") + "\"userId\":\"" + userId + "\"}";
    }

    @Test
    public void failedPaysAndTheUnfinishedOrder() throws Exception {
        startGameAndInit();
        String userId = loginAsGuest();

        // no productId: the SDK refuses the pay itself, no order is asked for
        PritatixSDK.getInstance().pay(order(userId, "g-0", "600", null), game.callback);
        waitFor(() -> count("payCallBack") == 1);
        assertEquals("2", last("payCallBack").get("status"));
        assertEquals("Payment failed", last("payCallBack").get("resultMsg"));
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("payRecord")));

        // the pay server refuses the order (no positive amount)
        PritatixSDK.getInstance().pay(order(userId, "g-1", "0", "gem.60"), game.callback);
        waitFor(() -> count("payCallBack") == 2);
        assertEquals("2", last("payCallBack").get("status"));
        assertEquals("game, gameOrderNo and a positive amount are required:0", last("payCallBack").get("resultMsg"));
        assertNull(server.pritatixNoFor("g-1"));

        // paid on Google Play, but the pay server is unreachable when the purchase is verified
        BillingClient.setNextPurchasePaid(true);
        PritatixSDK.getInstance().pay(order(userId, "g-2", "600", "gem.60"), game.callback);
        // the order is made on a background thread; billing and the verify wait for the main looper
        long end = System.currentTimeMillis() + 10000;
        while (server.pritatixNoFor("g-2") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the pay server goes away: the verify gets HTTP 404s
        String payUrl = SdkConfigManager.getInstanse().getPayUrl();
        SdkConfigManager.getInstanse().setPayUrl(payUrl + "/unreachable");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed to deliver your purchase to the game server. Retry now?",
                shadowOf(retry).getMessage().toString());
        SdkConfigManager.getInstanse().setPayUrl(payUrl);
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> count("payCallBack") == 3);
        assertEquals("2", last("payCallBack").get("status"));
        assertFalse(server.isOrderPaid("g-2"));

        // the next pay first re-sends the unfinished order, and the game gets that order's success
        PritatixSDK.getInstance().pay(order(userId, "g-3", "600", "gem.60"), game.callback);
        waitFor(() -> count("payCallBack") == 4);
        Map<?, ?> resent = last("payCallBack");
        assertEquals("1", resent.get("status"));
        assertEquals("g-2", resent.get("gameOrder"));
        assertEquals(server.pritatixNoFor("g-2"), resent.get("pritatixNo"));
        assertTrue(server.isOrderPaid("g-2"));

        // Google Play's order is refused, and no pay-data handler was passed: the failure still reaches the game
        ChannelService channels = (ChannelService) PritatixSDK.getInstance("channel");
        channels.getChannel("Googleplay").generateOrder("params={\"game\":\"demo\",\"gameOrderNo\":\"g-4\",\"amount\":\"0\"}", null);
        waitFor(() -> count("payCallBack") == 5);
        assertEquals("2", last("payCallBack").get("status"));
    }
}
