/*
 * Starts the game with settings that each name one entry with no class among real ones, and checks
 * that init keeps the real channels and plug-in and drops only the unknown ones.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.plug.PlugManager;

import org.junit.Test;

/** A channel named in `channels` or a plug-in named in `plugs` that has no class is skipped. */
public class UnknownChannelAndPlugTest extends GameHarness {

    @Test
    public void skipped() throws Exception {
        setting("channels", "googleplay,nosuch,twitter");
        setting("plugs", "NoSuchPlug,Kochava");
        startGameAndInit();
        ChannelService channels = (ChannelService) PritatixSDK.getInstance("channel");
        // Channels are queried by the setting's name with only its first letter upper-cased, so
        // nosuch is looked up as Nosuch.
        assertNull(channels.getChannel("Nosuch"));
        assertNotNull(channels.getChannel("Googleplay"));
        assertNotNull(channels.getChannel("Twitter"));
        // NoSuchPlug must add nothing, so exactly one monitor plug-in is left: Kochava.
        assertEquals(1, PlugManager.getInstance().getMonitorPlugs().size());
        assertNotNull(PlugManager.getInstance().getMonitorPlug("Kochava"));
    }
}
