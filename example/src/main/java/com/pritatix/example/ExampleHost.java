package com.pritatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.pritatix.backend.StandInServer;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the host does around the example game under Robolectric: gives the device free storage and its install-time
 * permission, starts the stand-in backend server on the port the game's settings name (inside the Robolectric
 * sandbox, where the sign-in stand-ins live), and runs the main looper while the SDK works on its background threads.
 */
public final class ExampleHost {

    private ExampleHost() {
    }

    /**
     * Starts the stand-in server at the game's sdkConfigUrl, serving the game's own SdkConfig. The emulated device
     * gets free storage (1 GiB) and, as at install, the manifest's normal permission INTERNET.
     */
    public static StandInServer startServer(Context context) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        PropertiesUtil.defaultProperties(context);
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        int port = Uri.parse(PropertiesUtil.getPropertiesValue("sdkConfigUrl")).getPort();
        StandInServer server = StandInServer.start(port);
        server.setSdkConfig(game, DesUtil.decrypt(PropertiesUtil.getPropertiesValue(game), "YOUR_CONFIG_DES_KEY"));
        return server;
    }

    /** Runs the main looper until the condition holds; false when it does not within the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // advance the looper's clock too, so that animations and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
