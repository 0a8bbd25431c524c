package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J18 a Google Play purchase, paid and cancelled, also from a channel whose pay goes to Google Play; J20 the product
 * details; J21 the order status.
 */
public class PayTest extends GameHarness {

    private static String order(String userId, String orderId) {
        return "{\"money\":\"600\",\"currency\":\"USD\",\"orderId\":\"" + orderId + "\",\"productId\":\"gem.60\","
                + "\"userId\":\"" + userId + "\",\"roleId\":\"7\",\"roleName\":\"Hero\",\"zoneId\":\"1\"}";
    }

    @Test
    public void buyOnGooglePlay() throws Exception {
        startGameAndInit();
        String userId = loginAsGuest();

        // J20: the details of the products asked for
        AtomicReference<String> details = new AtomicReference<>();
        PritatixSDK.getInstance().getChannelExtInfo("googleplay", "{\"productInfo\":[\"gem.60\",\"gem.300\"]}", details::set);
        waitFor(() -> details.get() != null);
        assertEquals("{\"productInfo\":[{\"productId\":\"gem.60\",\"type\":\"inapp\"},"
                + "{\"productId\":\"gem.300\",\"type\":\"inapp\"}]}", details.get());

        // paid: order, billing, verify, consume; a second tap within 10 s is dropped
        BillingClient.setNextPurchasePaid(true);
        PritatixSDK.getInstance().pay(order(userId, "g-1"), game.callback);
        PritatixSDK.getInstance().pay(order(userId, "g-1"), game.callback);
        waitFor(() -> called("payCallBack"));
        Map<?, ?> paid = last("payCallBack");
        assertEquals("1", paid.get("status"));
        assertEquals("g-1", paid.get("gameOrder"));
        assertEquals("600", paid.get("money"));
        assertEquals("USD", paid.get("currency"));
        assertEquals(server.pritatixNoFor("g-1"), paid.get("pritatixNo"));
        assertTrue(server.isOrderPaid("g-1"));
        assertEquals(1, server.requests().stream().filter(r -> r.contains("payRecord")).count());
        assertTrue(server.requests().contains("/pay/googleplayNotifyBack.do"));

        // the product was consumed: it can be bought again
        BillingClient.setNextPurchasePaid(true);
        PritatixSDK.getInstance().pay(order(userId, "g-2"), game.callback);
        waitFor(() -> count("payCallBack") == 2);
        assertEquals("1", last("payCallBack").get("status"));

        // unpaid (the player cancels): the failure callback, the order stays unpaid
        PritatixSDK.getInstance().pay(order(userId, "g-3"), game.callback);
        waitFor(() -> count("payCallBack") == 3);
        assertEquals("2", last("payCallBack").get("status"));
        assertEquals("Payment failed:1", last("payCallBack").get("resultMsg"));
        assertFalse(server.isOrderPaid("g-3"));

        // J21: the order status the server recorded
        AtomicReference<String> status = new AtomicReference<>();
        PritatixSDK.getInstance().getPayOrderStatus("g-1", status::set);
        waitFor(() -> status.get() != null);
        assertEquals("{\"status\":\"1\",\"sign\":\"" + server.pritatixNoFor("g-1") + "\"}", status.get());
        status.set(null);
        PritatixSDK.getInstance().getPayOrderStatus("g-3", status::set);
        waitFor(() -> status.get() != null);
        assertEquals("{\"status\":\"2\"}", status.get());

        // a pay on the Facebook channel goes to Google Play (payProxy); Facebook stays the current channel
        PritatixSDK.getInstance("Facebook").pay(order(userId, "g-4"), game.callback);
        waitFor(() -> count("payCallBack") == 4);
        assertEquals("2", last("payCallBack").get("status"));
        PritatixSDK.getInstance().switchAccount(game.callback);
        finishSignIn(LoginManager.ACTION_LOGIN);
    }
}
