package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** J4 guest login (the guest is saved on the device), J16 the privacy consent after it, J14 logout and J15 quit. */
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
        assertFalse(ShadowToast.showedToast(ResUtil.getString(game, "lt_no_space_msg")));
        assertTrue(new File(game.getFileStreamPath("pritatixSdk"), "pritatix.data").exists());

        PritatixSDK.getInstance().logout(game.callback);
        waitFor(() -> called("loginOutCallBack"));
        assertEquals("1", last("loginOutCallBack").get("status"));

        // quit goes to the current channel, the last one created (Twitter), which answers status 1
        PritatixSDK.getInstance().quit(game.callback);
        waitFor(() -> called("quitCallBack"));
        assertEquals("1", last("quitCallBack").get("status"));
    }
}
