package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.channel.pritatix.view.PresentListAdapter;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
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
 * Google account the server does not know (10012), for which the SDK creates an account bound to it. Items are
 * tapped twice before their scale animation ends, and act once.
 */
public class AccountCenterTest extends GameHarness {

    @Test
    public void guestSwitchesToNewGoogleAccount() {
        startGameAndInit();
        PritatixSDK.getInstance().accountCenter(game.callback);
        // Before any login the account centre opens no dialog; it only shows the no-login toast.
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

        tapTwice(0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountConnectDialog);
        // Exactly one AccountConnectDialog after two quick taps: the second tap, landing inside
        // the first's scale animation, must not open another.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AccountConnectDialog).count());
        assertEquals(ResUtil.getString(game, "lt_switch_account_text"), text("title_text"));
        assertEquals(Arrays.asList("Google", "Facebook", "Twitter"), items());

        GoogleSignIn.setAccount("g-1001", "Gina", "google-token-1001");
        int shown = ShadowDialog.getShownDialogs().size();
        tapTwice(0);
        // a guest with no binding is warned first (once); going on signs in with Google
        waitFor(() -> ResUtil.getString(game, "lt_switch_without_bind_msg").equals(text("info_text")));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        click("btn_left");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        // The sign-in request intent is handed back as its own result data.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);

        // a new account: the privacy consent for its id, then the login
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        // Two login callbacks: the guest login, then the new Google account's login.
        waitFor(() -> game.callbacks.stream().filter(c -> c.startsWith("loginCallBack")).count() == 2);
        Map<?, ?> login = last("loginCallBack");
        assertEquals("1", login.get("status"));
        assertEquals("0", login.get("isGuest"));
        assertEquals("1", login.get("bind"));
        assertNotEquals(guestId, login.get("userId"));
        // verify answered 10012, then the account was made for the Google id (guestLogin.do with cid + channelType)
        List<String> requests = server.requests();
        int verify = requests.indexOf("/login/phoneLoginVerify/googleplayVerifySession.do");
        // The verify call must come before the last guestLogin.do, because the account is created
        // only after verify answers 10012.
        assertTrue(verify >= 0 && verify < requests.lastIndexOf("/login/guestLogin.do"));
        assertNotNull(server.accountFor(1, "g-1001"));
    }

    /** An item list with no items: fitting its text size at the first draw finds nothing to fit. */
    @Test
    public void emptyItemListTextSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresentListAdapter adapter = new PresentListAdapter(activity,
                ResUtil.getResId(activity, "layout", "adapt_image_text"), new String[0], new int[0]);
        LinearLayout itemPanel = new LinearLayout(activity);
        activity.setContentView(itemPanel);
        // With an empty item array the pre-draw pass has no item text to fit.
        adapter.adjustItemTextSize(itemPanel, 1);
        // False means the pre-draw listener let the first draw go ahead instead of cancelling it.
        assertFalse(itemPanel.getViewTreeObserver().dispatchOnPreDraw());
    }

    private String text(String idName) {
        TextView view = (TextView) dialogView(idName);
        // Null when the latest dialog has no such view, so waitFor conditions can poll this before
        // the dialog appears.
        return view == null ? null : view.getText().toString();
    }

    /** The texts of the items of the latest dialog's item panel. */
    private List<String> items() {
        ViewGroup panel = (ViewGroup) dialogView("item_panel");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Each child is an inflated item layout, and its label is the item_name view inside
            // it.
            texts.add(((TextView) panel.getChildAt(i).findViewById(ResUtil.getId(game, "item_name"))).getText().toString());
        }
        return texts;
    }

    /** Two taps on an item, the second before the first one's scale animation ends. */
    private void tapTwice(int index) {
        View item = ((ViewGroup) dialogView("item_panel")).getChildAt(index);
        // Both clicks run back to back on the test thread, so the second lands before any
        // animation frame runs.
        item.performClick();
        item.performClick();
    }
}
