package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

/** J4 guest login, J16 the privacy consent after it, J14 logout and J15 quit. */
public class GuestLoginTest extends GameHarness {

    @Test
    public void guestLoginThenLogoutAndQuit() {
        startGameAndInit();
        PritatixSDK.getInstance().fastRegister(null);

        // the privacy consent after a first login
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        // the guest is asked to bind; "later" goes on
        waitFor(() -> dialogView("info_text") != null);
        click("btn_left");

        waitFor(() -> called("loginCallBack"));
        Map<?, ?> login = last("loginCallBack");
        assertEquals("1", login.get("isGuest"));
        assertTrue(server.requests().contains("/login/guestLogin.do"));
        assertEquals(1, server.reports("/api/log_report!gdprAgreeLog.action").size());
        assertEquals(login.get("userId"), server.reports("/api/log_report!gdprAgreeLog.action").get(0).get("account"));

        PritatixSDK.getInstance().logout(game.callback);
        waitFor(() -> called("loginOutCallBack"));
        assertEquals("1", last("loginOutCallBack").get("status"));

        // quit goes to the current channel, the last one created (Twitter), which answers status 1
        PritatixSDK.getInstance().quit(game.callback);
        waitFor(() -> called("quitCallBack"));
        assertEquals("1", last("quitCallBack").get("status"));
    }
}
