package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J13: connect binds a Facebook account to the logged-in account (check-bind, the bind remind, bindAccount);
 * disconnect logs Facebook out; a Facebook account bound to another account is only shown as bound.
 */
public class ConnectTest extends GameHarness {

    @Test
    public void bindDisconnectAndBoundElsewhere() {
        startGameAndInit();
        loginAsGuest();

        // Collects the codes the connect callback passes; 2 is the account type the test also uses
        // when asking the server about Facebook accounts.
        List<Integer> bound = new ArrayList<Integer>();
        LoginManager.setAccount("fb-4001", "Finn", "fb-token-4001");
        PritatixSDK.getInstance().connect("facebook", bound::add);
        finishSignIn(LoginManager.ACTION_LOGIN);
        waitFor(() -> shows("lt_bind_remind_msg"));
        // The binding does not exist yet while the reminder is showing, so it is made only when
        // the left button confirms.
        assertNull(server.accountFor(2, "fb-4001"));
        click("btn_left");
        waitFor(() -> !bound.isEmpty());
        assertEquals(Collections.singletonList(2), bound);
        assertTrue(ShadowToast.showedToast(ResUtil.getString(game, "lt_bind_success_msg")));
        String owner = server.accountFor(2, "fb-4001");
        assertNotNull(owner);

        List<Integer> disconnected = new ArrayList<Integer>();
        PritatixSDK.getInstance().disconnect("facebook", disconnected::add);
        // Disconnect answers with 0 before returning, so the check needs no wait.
        assertEquals(Collections.singletonList(0), disconnected);
        assertNull(Profile.getCurrentProfile());

        // another account (a Twitter one) connects the same Facebook account: it is bound to the first
        TwitterAuthClient.setAccount(5001L, "tom", "tw-token-5001", "tw-secret-5001");
        // Twitter account 5001 is new to the server, so the privacy consent comes before its
        // login; the guest's login makes this the second callback.
        PritatixSDK.getInstance("Twitter").switchAccount(game.callback);
        finishSignIn(TwitterAuthClient.ACTION_AUTHORIZE);
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") == 2);
        List<Integer> refused = new ArrayList<Integer>();
        PritatixSDK.getInstance().connect("facebook", refused::add);
        finishSignIn(LoginManager.ACTION_LOGIN);
        waitFor(() -> shows("lt_account_binded_msg"));
        click("btn_left");
        // The connect callback is never called for a Facebook account already bound to another
        // player.
        assertEquals(Collections.emptyList(), refused);
        assertEquals(owner, server.accountFor(2, "fb-4001"));
        assertNotEquals(owner, server.accountFor(4, "5001"));
        // Across both connects only one bind request reached the server.
        assertEquals(1, server.requests().stream().filter(r -> r.equals("/login/bindAccount.do")).count());
    }

    /** The latest dialog shows that message. */
    private boolean shows(String stringName) {
        // Null when the latest dialog has no info text, so the wait keeps polling until the
        // message appears.
        TextView info = (TextView) dialogView("info_text");
        return info != null && ResUtil.getString(game, stringName).equals(info.getText().toString());
    }
}
