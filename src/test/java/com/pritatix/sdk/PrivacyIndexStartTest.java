package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * J1, other branch: the privacy index dialog, agree, the permission tip and request, then the config. A login the
 * player taps before the setup ends runs when it ends.
 */
public class PrivacyIndexStartTest extends GameHarness {

    @Test
    public void agreeThenPermissionThenConfig() throws Exception {
        setting("channelType", "110001");
        startGame();
        waitFor(() -> dialogView("agreement_btn") != null);
        assertFalse(PritatixSDK.getInitFlag());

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
}
