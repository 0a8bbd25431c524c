package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * J22 activation with a CDK code, for a logged-in guest, a password account and a Google account: an empty code is
 * refused, an unknown or used code gets the server's message, a valid code is marked used and the SDK logs the same
 * player in again with the saved session (a Google account stays a bound, non-guest account). Closing the dialog
 * tells the channel that the login did not complete.
 */
public class ActivateTest extends GameHarness {

    /**
     * The server's refusal text is shown as the toast unchanged.
     */
    private static final String REFUSED = "activation code is not valid or has been used";

    @Test
    public void activateThenLoginAgain() throws Exception {
        startGameAndInit();
        server.addActivationCode("PX-7731-QRT");
        server.addActivationCode("PX-2048-LMN");
        String guest = loginAsGuest();

        PritatixSDK.getInstance().activate(game.callback);
        waitFor(() -> dialogView("activate_edit") != null);
        submit("");
        assertEquals(ResUtil.getString(game, "lt_input_activate_msg"), ShadowToast.getTextOfLatestToast());
        // An empty code is refused on the device and never reaches the server.
        assertFalse(server.requests().contains("/terrace/game_service/activateGame.do"));
        submit("PX-0000-ZZZ");
        waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        submit("PX-7731-QRT");
        // the guest is asked to bind again; "later" goes on
        waitFor(() -> dialogView("info_text") != null);
        click("btn_left");
        // Two login callbacks: the guest login, then the re-login that follows activation.
        waitFor(() -> count("loginCallBack") == 2);
        assertTrue(server.isActivationCodeUsed("PX-7731-QRT"));
        assertEquals("1", last("loginCallBack").get("status"));
        // The re-login uses the saved session, so it is the same guest.
        assertEquals(guest, last("loginCallBack").get("userId"));

        // a password account, logged in on the SDK's login screen (the account is activated for the game first)
        PritatixSDK.getInstance().logout(game.callback);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.addAccount("rowan.tell@quillmail.test", "Lantern42");
        PritatixSDK.getInstance().pritatixLogin(game.callback);
        waitFor(() -> dialogView("guest_login") != null);
        click("login");
        waitFor(() -> dialogView("login_submit_text") != null);
        ((EditText) dialogView("username")).setText("rowan.tell@quillmail.test");
        ((EditText) dialogView("password")).setText("Lantern42");
        click("login_submit_text");
        waitFor(() -> dialogView("info_text") != null);
        click("btn_left");
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") == 3);
        String account = (String) last("loginCallBack").get("userId");

        PritatixSDK.getInstance().activate(game.callback);
        waitFor(() -> dialogView("activate_edit") != null);
        // The code the guest already used is refused for this account as well.
        submit("PX-7731-QRT");
        waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        submit("PX-2048-LMN");
        waitFor(() -> count("loginCallBack") == 4);
        assertEquals("1", last("loginCallBack").get("status"));
        assertEquals(account, last("loginCallBack").get("userId"));

        // a Google account: the re-login keeps it a bound account, with no bind prompt
        PritatixSDK.getInstance().logout(game.callback);
        Map<?, ?> google = loginWithNewGoogleAccount("g-4004");
        server.addActivationCode("PX-4096-GGL");
        PritatixSDK.getInstance().activate(game.callback);
        waitFor(() -> dialogView("activate_edit") != null);
        submit("PX-4096-GGL");
        // Six login callbacks: the Google login is the fifth and the re-login after activation the
        // sixth.
        waitFor(() -> count("loginCallBack") == 6);
        assertEquals("1", last("loginCallBack").get("status"));
        assertEquals(google.get("userId"), last("loginCallBack").get("userId"));
        assertEquals("0", last("loginCallBack").get("isGuest"));
        assertEquals(google.get("bind"), last("loginCallBack").get("bind"));
        // A bound Google account gets no bind prompt after the re-login.
        assertNull(dialogView("info_text"));

        // closed: the channel is told the login did not complete (loginNotify); the channel shows its failure
        PritatixSDK.getInstance().activate(game.callback);
        waitFor(() -> dialogView("common_close") != null);
        // Waits past the dialog's one-second click guard so the close is not ignored.
        Thread.sleep(1100);
        click("common_close");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // Closing adds no login callback; the failure shows only as the channel's toast.
        assertEquals(6, count("loginCallBack"));
    }

    /** Types the code and submits it; the dialog ignores a click within a second of the last. */
    private void submit(String code) throws InterruptedException {
        // 1100 ms is just over the one-second guard, so every submit is taken.
        Thread.sleep(1100);
        ((EditText) dialogView("activate_edit")).setText(code);
        click("common_submit");
    }
}
