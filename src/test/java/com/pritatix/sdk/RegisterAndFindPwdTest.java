package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritatix.example.ExampleHost;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * J7 register an account by e-mail (the code's checks, the server's refusal of a taken e-mail, success and the
 * resend of the activation mail), then J8 a password-reset mail: refused for an unknown account, then sent for the
 * new account. One class: J8 needs an account that J7 makes, and both run in the same SDK activity. Closing either
 * page runs the SDK's login.
 */
public class RegisterAndFindPwdTest extends GameHarness {

    @Test
    public void registerThenFindPassword() {
        startGameAndInit();
        server.addAccount("taken@mail.example", "secret5");

        // a malformed e-mail, then an e-mail already registered: the code's checks, then the server's error
        Activity screen = open(() -> PritatixSDK.getInstance().register(game.callback));
        fill(screen, "username", "not-an-email");
        ((CheckBox) view(screen, "agree_checkbox")).setChecked(true);
        view(screen, "confirm_account_btn").performClick();
        assertEquals(string("lt_username_no_email_msg"), ShadowToast.getTextOfLatestToast());
        fill(screen, "username", "taken@mail.example");
        view(screen, "confirm_account_btn").performClick();
        waitFor(() -> "ConfirmRegister".equals(page(screen)));
        fill(screen, "register_password", "secret6");
        fill(screen, "confirm_password", "secret7");
        view(screen, "register_submit_btn").performClick();
        assertEquals(string("lt_password_not_same_msg"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("/login/emailRegister.do"));
        fill(screen, "confirm_password", "secret6");
        view(screen, "register_submit_btn").performClick();
        waitFor(() -> string("lt_10005").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("/login/emailRegister.do"));

        // a new e-mail: registered, the success page, and after its countdown the activation mail again
        Activity second = open(() -> PritatixSDK.getInstance().register(game.callback));
        fill(second, "username", "new@mail.example");
        ((CheckBox) view(second, "agree_checkbox")).setChecked(true);
        view(second, "confirm_account_btn").performClick();
        waitFor(() -> "ConfirmRegister".equals(page(second)));
        fill(second, "register_password", "secret8");
        fill(second, "confirm_password", "secret8");
        view(second, "register_submit_btn").performClick();
        waitFor(() -> "SuccessRegister".equals(page(second)));
        assertTrue(server.hasAccount("new@mail.example"));
        assertTrue(server.mails().contains("activate:new@mail.example"));
        // the resend link opens when the 60 s countdown (a real-time Timer) ends
        assertTrue(ExampleHost.runUntil(() -> string("lt_resend_text").equals(
                ((TextView) view(second, "resend_text")).getText().toString()), 70000));
        view(second, "resend_text").performClick();
        waitFor(() -> server.mails().size() == 2);
        assertTrue(server.requests().contains("/login/resendActivateEmail.do"));
        assertEquals("activate:new@mail.example", server.mails().get(1));
        // closing the page runs the SDK's login: on this channel, with no saved user, Google sign-in
        close(second);

        // J8: forgotten password of the new account
        Activity findPwd = open(() -> PritatixSDK.getInstance().findPwd(game.callback));
        // an unknown account: the server's error, and the page stays
        fill(findPwd, "username", "nobody@mail.example");
        view(findPwd, "confirm_account_btn").performClick();
        waitFor(() -> string("lt_10001").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, page(findPwd));
        fill(findPwd, "username", "new@mail.example");
        view(findPwd, "confirm_account_btn").performClick();
        waitFor(() -> "SuccessRetrieve".equals(page(findPwd)));
        assertTrue(server.requests().contains("/login/sendFindPwdEmail.do"));
        assertEquals(Arrays.asList("findPwd:new@mail.example"),
                server.mails().stream().filter(m -> m.startsWith("findPwd:")).collect(Collectors.toList()));
        close(findPwd);
    }

    /**
     * The player closes the page; its result reaches the SDK through the game's onActivityResult, and the login
     * that follows opens Google sign-in.
     */
    private void close(Activity page) {
        page.findViewById(ResUtil.getResId(page, "id", "back_image")).performClick();
        assertTrue(page.isFinishing());
        shadowOf(game).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
    }

    /** Runs the SDK call, then starts the activity it asked for, as the system would. */
    private Activity open(Runnable call) {
        call.run();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SdkFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SdkFragmentActivity.class, started.intent).setup().get();
        waitFor(() -> top(activity) != null && top(activity).getView() != null);
        return activity;
    }

    /** The fragment on top of the activity's page stack. */
    private static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(ResUtil.getResId(activity, "id", "fragment_placeholder"));
    }

    private static String page(Activity activity) {
        Fragment fragment = top(activity);
        return fragment == null || fragment.getArguments() == null ? null : fragment.getArguments().getString("page");
    }

    private static View view(Activity activity, String idName) {
        return top(activity).getView().findViewById(ResUtil.getResId(activity, "id", idName));
    }

    private static void fill(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    private String string(String name) {
        return ResUtil.getString(game, name);
    }
}
