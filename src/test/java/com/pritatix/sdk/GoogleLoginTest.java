package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * J9: channel 310001 with no saved user logs in through Google sign-in. A cancelled first sign-in goes on as a
 * guest; a Google account the server does not know gets an account made for it (verify answers 10012), and the
 * same Google account later logs in to that account.
 */
public class GoogleLoginTest extends GameHarness {

    private static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    @Test
    public void cancelledThenNewThenReturningGoogleAccount() {
        startGameAndInit();

        // no Google account on the device: the sign-in is cancelled and the first login goes on as a guest
        PritatixSDK.getInstance().login(game.callback);
        finishSignIn(GOOGLE_SIGN_IN);
        waitFor(() -> dialogView("protocol_text") != null);
        assertTrue(ShadowToast.showedToast(ResUtil.getString(game, "lt_first_login_fail_msg")));
        click("btn_left");
        waitFor(() -> dialogView("info_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") == 1);
        Map<?, ?> guest = last("loginCallBack");
        assertEquals("1", guest.get("isGuest"));

        // logged out, now with a Google account (login ignores a call within a second of the last): verify finds no
        // account, the SDK has one made for it
        PritatixSDK.getInstance().logout(game.callback);
        GoogleSignIn.setAccount("g-1001", "Gina", "google-token-1001");
        assertNull(server.accountFor(1, "g-1001"));
        waitPastLoginDebounce();
        PritatixSDK.getInstance().login(game.callback);
        finishSignIn(GOOGLE_SIGN_IN);
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") == 2);
        Map<?, ?> created = last("loginCallBack");
        assertNotNull(server.accountFor(1, "g-1001"));
        assertEquals("0", created.get("isGuest"));
        assertEquals("1", created.get("bind"));
        assertNotEquals(guest.get("userId"), created.get("userId"));

        // the same Google account again: verify finds it
        PritatixSDK.getInstance().logout(game.callback);
        waitPastLoginDebounce();
        PritatixSDK.getInstance().login(game.callback);
        finishSignIn(GOOGLE_SIGN_IN);
        waitFor(() -> count("loginCallBack") == 3);
        assertEquals(created.get("userId"), last("loginCallBack").get("userId"));
    }
}
