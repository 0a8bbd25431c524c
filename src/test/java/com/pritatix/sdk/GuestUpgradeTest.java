package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;

import java.util.Map;

/** J6, upgrade branch: a logged-in guest signs in to an account not active for the game and upgrades to it. */
public class GuestUpgradeTest extends GameHarness {

    @Test
    public void guestUpgradesToAnInactiveAccount() {
        startGameAndInit();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.addAccount("keeper@mail.example", "secret2");

        String guestId = loginAsGuest();

        PritatixSDK.getInstance().pritatixLogin(game.callback);
        waitFor(() -> dialogView("guest_login") != null);
        click("login");
        waitFor(() -> dialogView("login_submit_text") != null);
        ((EditText) dialogView("username")).setText("keeper@mail.example");
        ((EditText) dialogView("password")).setText("secret2");
        click("login_submit_text");

        // not active for this game (10018) while a guest is logged in: the SDK offers the upgrade
        waitFor(() -> dialogView("info_text") != null);
        assertEquals(ResUtil.getString(game, "lt_guest_upgrade_msg"), ((TextView) dialogView("info_text")).getText().toString());
        int before = game.callbacks.size();
        click("btn_left");
        waitFor(() -> game.callbacks.size() > before);

        assertTrue(server.requests().contains("/login/upgradeAccount.do"));
        assertTrue(server.isActive("keeper@mail.example", "demo"));
        Map<?, ?> login = last("loginCallBack");
        assertEquals("1", login.get("status"));
        assertEquals("0", login.get("isGuest"));
        // the guest's game account (its sid) now belongs to the upgraded account
        assertEquals(guestId, login.get("userId"));
    }
}
