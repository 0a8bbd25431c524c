package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.pritatix.sdk.util.PropertiesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * J1, other branch: the privacy index dialog, agree, the permission tip and request, then the config. The tip is
 * the SDK's downloaded copy, whose picture link answers with data that is not an image (native graphics decode
 * pictures as a device does). A login the player taps before the setup ends runs when it ends.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyIndexStartTest extends GameHarness {

    private static final String PICTURE = "/protocols/demo/tip.png";

    @Test
    public void agreeThenPermissionThenConfig() throws Exception {
        setting("channelType", "110001");
        File tip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "protocols/pritatix/v1/tips/Android/common.txt");
        tip.getParentFile().mkdirs();
        Files.write(tip.toPath(), ("<p>Privacy tips</p><img src=\"" + serverUrl(PICTURE) + "\">")
                .getBytes(StandardCharsets.UTF_8));
        startGame();
        waitFor(() -> dialogView("agreement_btn") != null);
        assertFalse(PritatixSDK.getInitFlag());
        // the stand-in server answers the picture with JSON; the tip shows on once the picture's loader is done
        waitFor(() -> server.requests().contains(PICTURE) && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("URLImageGetter")));
        assertTrue(((TextView) dialogView("privacy_policy_tip_content")).getText().toString().contains("Privacy tips"));

        click("agreement_btn");
        waitFor(() -> dialogView("btn_positive") != null);
        click("btn_positive");

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        PritatixSDK.getInstance().login(game.callback);

        waitFor(() -> PritatixSDK.getInitFlag());
        assertTrue(server.requests().contains("/config/demo/1"));
        waitFor(() -> dialogView("guest_login") != null);
    }

    /** A URL on the stand-in server, at the game's sdkConfigUrl. */
    private static String serverUrl(String path) {
        Uri config = Uri.parse(PropertiesUtil.getPropertiesValue("sdkConfigUrl"));
        return config.getScheme() + "://" + config.getAuthority() + path;
    }
}
