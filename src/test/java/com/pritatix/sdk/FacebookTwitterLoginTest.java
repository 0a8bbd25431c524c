package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.facebook.login.LoginManager;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * J10, J11 through J12: switching to the Facebook channel signs in through Facebook's CallbackManager, to the
 * Twitter channel through TwitterAuthClient's request code; each new channel account gets an account made for
 * it. A failed Twitter sign-in keeps the current login.
 */
public class FacebookTwitterLoginTest extends GameHarness {

    @Test
    public void switchToFacebookThenTwitter() {
        startGameAndInit();

        LoginManager.setAccount("fb-2001", "Fay", "fb-token-2001");
        PritatixSDK.getInstance("Facebook").switchAccount(game.callback);
        finishSignIn(LoginManager.ACTION_LOGIN);
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") == 1);
        Map<?, ?> facebook = last("loginCallBack");
        assertNotNull(server.accountFor(2, "fb-2001"));
        assertEquals("2", facebook.get("bind"));
        assertEquals("0", facebook.get("isGuest"));

        // no Twitter account: the sign-in fails, the player stays logged in with Facebook
        PritatixSDK.getInstance("Twitter").switchAccount("ignored", game.callback);
        finishSignIn(TwitterAuthClient.ACTION_AUTHORIZE);
        waitFor(() -> ShadowToast.showedToast(ResUtil.getString(game, "lt_login_auth_fail_msg")));
        assertEquals(1, count("loginCallBack"));

        // switchAccount(code, cb) ignores the code
        TwitterAuthClient.setAccount(3001L, "tess", "tw-token-3001", "tw-secret-3001");
        PritatixSDK.getInstance("Twitter").switchAccount("ignored", game.callback);
        finishSignIn(TwitterAuthClient.ACTION_AUTHORIZE);
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") == 2);
        Map<?, ?> twitter = last("loginCallBack");
        assertNotNull(server.accountFor(4, "3001"));
        assertEquals("4", twitter.get("bind"));
        assertNotEquals(facebook.get("userId"), twitter.get("userId"));
    }
}
