package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * J22 activation with a CDK code: an empty code is refused, a known code is accepted, the SDK saves the session
 * and logs in with it (the auto-login). The channel's profile has no sid, so the saved session has none either:
 * the server does not know it (10001) and the SDK offers the guest login instead.
 */
public class ActivateTest extends GameHarness {

    @Test
    public void activateThenAutoLogin() {
        startGameAndInit();
        server.addActivationCode("CDK-2024");
        PritatixSDK.getInstance().activate(game.callback);
        waitFor(() -> dialogView("activate_edit") != null);

        click("common_submit");
        assertEquals(ResUtil.getString(game, "lt_input_activate_msg"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("/terrace/game_service/activateGame.do"));

        // the dialog ignores a second click within a second
        long refused = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - refused > 1000);
        ((EditText) dialogView("activate_edit")).setText("CDK-2024");
        click("common_submit");
        waitFor(() -> server.isActivationCodeUsed("CDK-2024"));
        // the login that follows finds the saved session and checks it
        waitFor(() -> server.requests().contains("/login/sdkCheckLogin.do"));

        // the saved session carries no sid: the server answers 10001, the game gets a failed login
        waitFor(() -> called("loginCallBack"));
        Map<?, ?> login = last("loginCallBack");
        assertTrue(((String) login.get("memo")).startsWith(
                ResUtil.getString(game, "lt_10001").replace("XXX", ResUtil.getString(game, "lt_login_text"))));
        // and the SDK offers to go on as a guest
        waitFor(() -> dialogView("info_text") != null);
        assertEquals(ResUtil.getString(game, "lt_auto_login_fail_msg"),
                ((TextView) dialogView("info_text")).getText().toString());
    }
}
