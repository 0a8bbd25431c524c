/*
 * Checks that blanking one setting before start makes initialisation fail: a false init callback,
 * a package-abnormal dialog, and the init flag left unset.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J1: a package without a usable local config calls back false and shows the package abnormal dialog. */
public class PackageAbnormalTest extends GameHarness {

    @Test
    public void noLocalConfig() throws Exception {
        setting("demo", "");
        // startGame, not startGameAndInit, because the latter waits for an init flag that stays
        // false here and would time out.
        startGame();
        waitFor(() -> called("initCommplete: false"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ResUtil.getString(game, "lt_package_abnormal_text"),
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle().toString());
        assertFalse(PritatixSDK.getInitFlag());
    }
}
