package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.example.ExampleHost;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * J3 login with no saved user on a channel not routed to Google opens the login screen; J5 account + password
 * login (empty field, wrong password, then the right one); J6 the account is activated for the game; J16 the
 * privacy consent; J3 again: the saved user logs in with no screen; and once the server no longer knows the saved
 * session (10001), the SDK offers a guest login, and the game hears only of that login.
 */
public class PasswordLoginTest extends GameHarness {

    @Test
    public void loginScreenThenActivateThenAutoLogin() throws Exception {
        setting("channelType", "310002");
        startGameAndInit();
        // an e-mail that starts with "null": the login form sends it whole
        server.addAccount("nullplayer@mail.example", "secret1");

        PritatixSDK.getInstance().login(game.callback);
        waitFor(() -> dialogView("guest_login") != null);
        click("login");
        waitFor(() -> dialogView("login_submit_text") != null);
        EditText username = (EditText) dialogView("username");
        EditText password = (EditText) dialogView("password");
        View submit = dialogView("login_submit_text");

        // an empty field is refused before any request
        submit.performClick();
        assertEquals(ResUtil.getString(game, "lt_input_username_msg"), ShadowToast.getTextOfLatestToast());

        // wrong password: READ_PHONE_STATE is asked first (a confirm dialog, then the request), then the server's error
        username.setText("nullplayer@mail.example");
        password.setText("wrong1");
        submit.performClick();
        waitFor(() -> dialogView("btn_single") != null);
        click("btn_single");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> called("loginCallBack"));
        assertTrue(server.requests().contains("/login/sdkLogin.do"));
        assertTrue(String.valueOf(last("loginCallBack").get("memo")).contains("wrong password"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wrong password"));
        assertFalse("1".equals(last("loginCallBack").get("status")));

        // right password: not active for this game (10018), the SDK asks to activate it
        password.setText("secret1");
        submit.performClick();
        waitFor(() -> dialogView("info_text") != null);
        assertEquals(ResUtil.getString(game, "lt_activate_game_msg"), ((TextView) dialogView("info_text")).getText().toString());
        click("btn_left");
        // the privacy consent after the first login of this account
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> "1".equals(last("loginCallBack").get("status")));
        assertTrue(server.requests().contains("/login/activateGame.do"));
        assertTrue(server.isActive("nullplayer@mail.example", "demo"));
        String userId = (String) last("loginCallBack").get("userId");
        assertEquals(userId, server.reports("/api/log_report!gdprAgreeLog.action").get(0).get("account"));
        // the activated account is saved with a password the login screen's account list can fill in again
        assertEquals("secret1", PritatixUserManagerLite.getInstance().getPassword(game, "nullplayer@mail.example"));

        // login again (after the 1 s debounce): the saved user logs in with no screen
        Thread.sleep(1100);
        int logins = game.callbacks.size();
        PritatixSDK.getInstance().login(game.callback);
        waitFor(() -> game.callbacks.size() > logins);
        Map<?, ?> auto = last("loginCallBack");
        assertEquals("1", auto.get("status"));
        assertEquals(userId, auto.get("userId"));
        assertTrue(server.requests().contains("/login/sdkCheckLogin.do"));
        assertEquals(1, server.reports("/api/log_report!gdprAgreeLog.action").size());
        assertEquals(null, game.getFragmentManager().findFragmentByTag("homeDialog"));

        // the server restarts and has lost the session: auto login gets 10001
        server.stop();
        server = ExampleHost.startServer(game);
        waitPastLoginDebounce();
        int before = game.callbacks.size();
        PritatixSDK.getInstance().login(game.callback);
        waitFor(() -> shows("lt_auto_login_fail_msg"));
        click("btn_left");
        // a new guest, asked to bind ("later" goes on); the restarted server numbers it as the first account, whose
        // privacy consent is on record
        waitFor(() -> shows("lt_guest_no_bind_content"));
        click("btn_left");
        waitFor(() -> "1".equals(last("loginCallBack").get("isGuest")));
        assertEquals("1", last("loginCallBack").get("status"));
        List<String> guestLogins = game.callbacks.subList(before, game.callbacks.size()).stream()
                .filter(c -> c.startsWith("loginCallBack")).collect(Collectors.toList());
        assertEquals(1, guestLogins.size());
    }

    /** The latest dialog shows that message. */
    private boolean shows(String stringName) {
        TextView info = (TextView) dialogView("info_text");
        return info != null && ResUtil.getString(game, stringName).equals(info.getText().toString());
    }
}
