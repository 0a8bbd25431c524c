package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.pritatix.backend.StandInServer;
import com.pritatix.example.ExampleGameActivity;
import com.pritatix.example.ExampleHost;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * The example game beside the stand-in server, as a test starts it. Each test class runs in a JVM of its own
 * (surefire reuseForks=false), because the SDK keeps its state in statics, as a game process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

    protected StandInServer server;
    protected ExampleGameActivity game;
    protected ActivityController<ExampleGameActivity> gameController;

    /** Changes one of the game's settings before the SDK starts. */
    protected static void setting(String key, String value) throws Exception {
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        Field field = PropertiesUtil.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty(key, value);
    }

    /** Starts the server and the game, which calls initSDK. */
    protected void startGame() {
        server = ExampleHost.startServer(RuntimeEnvironment.getApplication());
        gameController = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = gameController.get();
    }

    /** Starts the game and waits until the SDK is initialised. */
    protected void startGameAndInit() {
        startGame();
        waitFor(() -> PritatixSDK.getInitFlag());
    }

    /** J4: a guest login through the first-login privacy consent and "bind later"; the player's userId. */
    protected String loginAsGuest() {
        PritatixSDK.getInstance().fastRegister(null);
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> dialogView("info_text") != null);
        click("btn_left");
        waitFor(() -> called("loginCallBack"));
        return (String) last("loginCallBack").get("userId");
    }

    /** J9: login(cb) with a Google account the server does not know yet, through the privacy consent; its callback. */
    protected Map<?, ?> loginWithNewGoogleAccount(String googleId) {
        GoogleSignIn.setAccount(googleId, "Player " + googleId, "google-token-" + googleId);
        long logins = count("loginCallBack");
        waitPastLoginDebounce();
        PritatixSDK.getInstance().login(game.callback);
        finishSignIn("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        waitFor(() -> dialogView("protocol_text") != null);
        click("btn_left");
        waitFor(() -> count("loginCallBack") > logins);
        return last("loginCallBack");
    }

    /** Waits past the second within which the SDK ignores a repeated login(cb). */
    protected static void waitPastLoginDebounce() {
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
    }

    protected static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", ExampleHost.runUntil(condition, 30000));
    }

    protected boolean called(String callbackPrefix) {
        for (String callback : game.callbacks) {
            if (callback.startsWith(callbackPrefix)) {
                return true;
            }
        }
        return false;
    }

    /** How many callbacks starting with that prefix the game got. */
    protected long count(String callbackPrefix) {
        return game.callbacks.stream().filter(c -> c.startsWith(callbackPrefix)).count();
    }

    /**
     * The player finishes the sign-in activity the SDK started for result (checked by its action); the result
     * goes to the game's onActivityResult, which forwards it to the SDK.
     */
    protected void finishSignIn(String action) {
        waitFor(() -> true);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertTrue("no activity started for result", signIn != null);
        assertEquals(action, signIn.intent.getAction());
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, null);
    }

    /** Whether a stand-in logged a message under that tag containing the text. */
    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** The JSON message of the last callback of that name, as a map. */
    protected Map<?, ?> last(String callbackName) {
        for (int i = game.callbacks.size() - 1; i >= 0; i--) {
            String callback = game.callbacks.get(i);
            if (callback.startsWith(callbackName + ": ")) {
                return new Gson().fromJson(callback.substring(callbackName.length() + 2), Map.class);
            }
        }
        return null;
    }

    /** A view of the latest dialog, looked up by id name as the SDK does. */
    protected View dialogView(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(ResUtil.getId(game, idName));
    }

    protected void click(String idName) {
        View view = dialogView(idName);
        assertTrue("no view " + idName, view != null);
        view.performClick();
        waitFor(() -> true);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
