package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J25 share and J26 invite / game request. Facebook: a link share, an invite and a game request reach the
 * Facebook dialogs and call back status 1; share JSON the plug-in cannot read gets its "data error" toast.
 * Line/Instagram: after the storage permission (asked through the SDK's remind dialog, the result forwarded by the
 * game), status 2 while neither app is installed; with LINE installed the link goes out in an ACTION_SEND.
 */
public class ShareTest extends GameHarness {

    private static final String LINK = "{\"type\":\"link\",\"linkUrl\":\"https://game.example/share\"}";

    @Test
    public void shareInviteAndRequest() {
        startGameAndInit();
        List<String> results = new ArrayList<>();
        Callable<String> callback = results::add;

        PritatixSDK.getInstance().share("facebook", LINK, callback);
        waitFor(() -> results.size() == 1);
        assertEquals("{\"status\":\"1\"}", results.get(0));
        assertTrue(logged("ShareDialog", "contentUrl=https://game.example/share"));

        PritatixSDK.getInstance().share("facebook", "not json", callback);
        assertEquals(ResUtil.getString(game, "lt_data_format_msg"), ShadowToast.getTextOfLatestToast());

        PritatixSDK.getInstance().invite("facebook",
                "{\"appLinkUrl\":\"https://game.example/app\",\"previewImageUrl\":\"https://game.example/p.png\"}", callback);
        waitFor(() -> results.size() == 2);
        assertEquals("{\"status\":\"1\"}", results.get(1));
        assertTrue(logged("AppInviteDialog", "applinkUrl=https://game.example/app"));

        PritatixSDK.getInstance().request("facebook", "Come and play", callback);
        waitFor(() -> results.size() == 3);
        assertEquals("{\"status\":\"1\"}", results.get(2));
        assertTrue(logged("GameRequestDialog", "message=Come and play"));

        // Line/Instagram: the storage permission first, then neither app is installed
        PritatixSDK.getInstance().share("lineins", LINK, callback);
        waitFor(() -> dialogView("btn_positive") != null);
        click("btn_positive");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, results.size());
        assertTrue(results.get(3).contains("\"status\":\"2\""));
        assertEquals(ResUtil.getString(game, "lt_no_line_ins_app"), ShadowToast.getTextOfLatestToast());

        // with LINE installed (and the permission granted) the link is sent
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(game.getPackageManager()).installPackage(line);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PritatixSDK.getInstance().share("lineins", LINK, callback);
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://game.example/share", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(results.get(4).contains("\"status\":\"1\""));
    }
}
