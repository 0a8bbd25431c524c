package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import java.util.Map;

/**
 * J19: a reward (".rew") purchase is reported to the game's global listener, again when it is still owned at a
 * Google login, and redeemed by a pay with isOutAppPay=1; redeeming it a second time is refused by the verify.
 */
public class OutAppPurchaseTest extends GameHarness {

    private static String pay(String userId, String orderId, String isOutAppPay) {
        return "{\"money\":\"99\",\"orderId\":\"" + orderId + "\",\"productId\":\"gem.rew\",\"userId\":\"" + userId
                + "\",\"isOutAppPay\":\"" + isOutAppPay + "\"}";
    }

    /** The Google sign-in activity the SDK started answers; the game forwards the result. */
    private void signInWithGoogle() {
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void rewardPurchaseReportedAndRedeemed() throws Exception {
        startGameAndInit();
        GoogleSignIn.setAccount("g-100", "Player", "tok-100");
        PritatixSDK.getInstance().login(game.callback); // channel 310001: a Google login
        signInWithGoogle();
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> called("loginCallBack"));
        String userId = (String) last("loginCallBack").get("userId");
        assertFalse(called("globalNotification"));

        // a reward product bought on Google Play is kept for the game to redeem, not verified or consumed
        long bought = System.currentTimeMillis();
        BillingClient.setNextPurchasePaid(true);
        PritatixSDK.getInstance().pay(pay(userId, "r-0", "0"), game.callback);
        waitFor(() -> called("globalNotification"));
        assertEquals("outAppPayNotify", last("globalNotification").get("cType"));
        assertEquals("gem.rew", last("globalNotification").get("productId"));
        assertFalse(called("payCallBack"));
        assertFalse(server.isOrderPaid("r-0"));

        // still owned at the next Google login: reported again
        PritatixSDK.getInstance().switchAccount(game.callback);
        signInWithGoogle();
        waitFor(() -> count("loginCallBack") == 2);
        assertTrue(count("globalNotification") > 1);

        // redeemed (after the 10 s duplicate-pay guard of the unanswered pay above, on the real clock)
        waitFor(() -> System.currentTimeMillis() - bought > 10500);
        PritatixSDK.getInstance().pay(pay(userId, "r-1", "1"), game.callback);
        waitFor(() -> called("payCallBack"));
        Map<?, ?> redeemed = last("payCallBack");
        assertEquals("1", redeemed.get("status"));
        assertEquals("r-1", redeemed.get("gameOrder"));
        assertEquals(server.pritatixNoFor("r-1"), redeemed.get("pritatixNo"));
        assertTrue(server.isOrderPaid("r-1"));

        // the same purchase redeemed again: the pay server refuses the verify
        PritatixSDK.getInstance().pay(pay(userId, "r-2", "1"), game.callback);
        waitFor(() -> count("payCallBack") == 2);
        assertEquals("2", last("payCallBack").get("status"));
        assertEquals("purchase was already used for order " + server.pritatixNoFor("r-1"), last("payCallBack").get("resultMsg"));
        assertFalse(server.isOrderPaid("r-2"));
    }
}
