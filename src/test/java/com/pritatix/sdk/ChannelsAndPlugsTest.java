package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.channel.googleplay.TipDialog;
import com.pritatix.sdk.plug.PlugManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

/**
 * J1 with the example game's channels and plug-ins, each with its settings from the SdkConfig; the Google Play
 * channel's tip dialog keeps its text when the device is rotated.
 */
public class ChannelsAndPlugsTest extends GameHarness {

    @Test
    public void channelsAndPlugsInitialise() {
        startGameAndInit();
        ChannelService channels = (ChannelService) PritatixSDK.getInstance("channel");
        assertNotNull(channels.getChannel("Googleplay"));
        assertNotNull(channels.getChannel("Facebook"));
        assertNotNull(channels.getChannel("Twitter"));
        // Facebook and Twitter send the init callback; Google Play does not
        assertEquals(2, game.callbacks.stream().filter(c -> c.equals("initCommplete: true")).count());

        PlugManager plugs = PlugManager.getInstance();
        assertEquals(new HashSet<>(Arrays.asList("GoogleAnalytics", "LtAdjust", "Kochava")), plugs.getMonitorPlugs().keySet());
        assertNotNull(plugs.getToolPlug("Aihelp", game));
        assertNotNull(plugs.getSocialPlug("FacebookSocial"));
        // Kochava's first log line carries the app GUID taken from the SdkConfig.
        assertTrue(ShadowLog.getLogsForTag("Kochava").get(0).msg.contains("appGuid=kodemo-pritatix"));

        // rotated while the tip shows: the system makes the dialog again with the no-argument constructor
        new TipDialog("Notice", "Purchase pending").show(game.getFragmentManager(), "tip");
        // A wait whose condition is already true gives the fragment transaction a turn before the
        // rotation.
        waitFor(() -> true);
        // Recreating the activity rebuilds the TipDialog with its no-argument constructor, so the
        // title and message must come back from saved state.
        gameController.recreate();
        waitFor(() -> true);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(tip).getTitle().toString());
        assertEquals("Purchase pending", shadowOf(tip).getMessage().toString());
    }
}
