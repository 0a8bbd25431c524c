/*
 * Runs the example game as an Android activity. onCreate starts the SDK through
 * PritatixSDK.initSDK with the shared callback and an init listener, then registers a global
 * notification listener. Every SDK callback goes through print, which appends to the public
 * callbacks list and writes a "[game]" line to standard output, so a test can read the list once
 * the run is over. Each lifecycle, result and configuration hook calls super first and then
 * forwards the same arguments to the PritatixSDK singleton; onDestroy is the one hook that does
 * these in the reverse order.
 */
package com.pritatix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: starts the SDK, forwards its lifecycle, activity results and permission results to it,
 * and prints every callback it gets.
 */
public class ExampleGameActivity extends Activity {

    /** Every callback the game got, as "name: message", in order. */
    public final List<String> callbacks = new ArrayList<String>();

    /** The game's callback, handed to initSDK and to each SDK call that takes one. */
    public final IPritaTixCallback callback = new IPritaTixCallback() {
        @Override
        public void loginCallBack(String message) {
            print("loginCallBack", message);
        }

        @Override
        public void loginOutCallBack(String message) {
            print("loginOutCallBack", message);
        }

        @Override
        public void quitCallBack(String message) {
            print("quitCallBack", message);
        }

        @Override
        public void payCallBack(String message) {
            print("payCallBack", message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSDK runs before setGlobalNotificationListener. The init listener reports
        // isMainChannel through String.valueOf, so the recorded text is "true" or "false".
        PritatixSDK.initSDK(this, callback, new IPritaTixInitCallback() {
            @Override
            public void initCommplete(boolean isMainChannel) {
                print("initCommplete", String.valueOf(isMainChannel));
            }
        });
        PritatixSDK.setGlobalNotificationListener(new Callable<Object>() {
            @Override
            public void call(Object message) {
                // The notification can be any object, so a new Gson instance serialises it on each
                // call; a null message is recorded as the JSON text "null".
                print("globalNotification", new Gson().toJson(message));
            }
        });
    }

    /**
     * The list entry and the console line carry the same "name: message" text. For example,
     * print("payCallBack", "ok") stores "payCallBack: ok" and prints "[game] payCallBack: ok".
     */
    private void print(String callback, String message) {
        callbacks.add(callback + ": " + message);
        System.out.println("[game] " + callback + ": " + message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, so it hears of the destroy while the activity
        // has not yet run its own onDestroy; every other hook calls super first.
        PritatixSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }
}
