package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * J17 account centre, and J12 switch account from it: a guest with no binding is warned, then signs in with a
 * Google account the server does not know (10012), for which the SDK creates an account bound to it.
 */
public class AccountCenterTest extends GameHarness {

    @Test
    public void guestSwitchesToNewGoogleAccount() {
        startGameAndInit();
        PritatixSDK.getInstance().accountCenter(game.callback);
        assertEquals(ResUtil.getString(game, "lt_no_login_msg"), ShadowToast.getTextOfLatestToast());

        String guestId = loginAsGuest();

        PritatixSDK.getInstance().accountCenter(game.callback);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountCenterDialog);
        assertEquals(ResUtil.getString(game, "lt_guest_text"), text("username_text"));
        assertEquals("ID: " + guestId, text("userid_text"));
        // help is listed because plugs has Aihelp
        assertEquals(Stream.of("lt_switch_account_text", "lt_bind_account_text", "lt_login_help_text",
                "lt_privacy_protocol_text").map(name -> ResUtil.getString(game, name)).collect(Collectors.toList()),
                items());

        clickItem(0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountConnectDialog);
        assertEquals(ResUtil.getString(game, "lt_switch_account_text"), text("title_text"));
        assertEquals(Arrays.asList("Google", "Facebook", "Twitter"), items());

        GoogleSignIn.setAccount("g-1001", "Gina", "google-token-1001");
        clickItem(0);
        // a guest with no binding is warned first; going on signs in with Google
        waitFor(() -> ResUtil.getString(game, "lt_switch_without_bind_msg").equals(text("info_text")));
        click("btn_left");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);

        // a new account: the privacy consent for its id, then the login
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> game.callbacks.stream().filter(c -> c.startsWith("loginCallBack")).count() == 2);
        Map<?, ?> login = last("loginCallBack");
        assertEquals("1", login.get("status"));
        assertEquals("0", login.get("isGuest"));
        assertEquals("1", login.get("bind"));
        assertNotEquals(guestId, login.get("userId"));
        // verify answered 10012, then the account was made for the Google id (guestLogin.do with cid + channelType)
        List<String> requests = server.requests();
        int verify = requests.indexOf("/login/phoneLoginVerify/googleplayVerifySession.do");
        assertTrue(verify >= 0 && verify < requests.lastIndexOf("/login/guestLogin.do"));
        assertNotNull(server.accountFor(1, "g-1001"));
    }

    private String text(String idName) {
        TextView view = (TextView) dialogView(idName);
        return view == null ? null : view.getText().toString();
    }

    /** The texts of the items of the latest dialog's item panel. */
    private List<String> items() {
        ViewGroup panel = (ViewGroup) dialogView("item_panel");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            texts.add(((TextView) panel.getChildAt(i).findViewById(ResUtil.getId(game, "item_name"))).getText().toString());
        }
        return texts;
    }

    private void clickItem(int index) {
        ((ViewGroup) dialogView("item_panel")).getChildAt(index).performClick();
        waitFor(() -> true);
    }
}
