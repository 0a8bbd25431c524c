/*
 * Runs the example game once under Robolectric beside a StandInServer and prints four results:
 * whether the SDK's init flag came up within 15 seconds, the latest dialog, the requests the
 * server saw and the callbacks the game recorded. The server starts before the activity so that
 * the SDK's first requests can reach it. It is stopped in finally even when a step throws.
 */
package com.pritatix.example;

import android.app.Dialog;

import com.pritatix.backend.StandInServer;
import com.pritatix.sdk.PritatixSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric beside the stand-in server and prints what the SDK did.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void start() {
        StandInServer server = ExampleHost.startServer(RuntimeEnvironment.getApplication());
        try {
            // setup() drives the activity through create, start and resume, so initSDK has already
            // been called when the wait below begins.
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            boolean init = ExampleHost.runUntil(() -> PritatixSDK.getInitFlag(), 15000);
            System.out.println("[host] SDK initialised: " + init);
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("[host] dialog shown: " + (dialog == null ? "none" : dialog.getClass().getName()));
            System.out.println("[host] server requests: " + server.requests());
            System.out.println("[host] game callbacks: " + game.callbacks);
        } finally {
            server.stop();
        }
    }
}
