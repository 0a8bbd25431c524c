package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J24, a game without a help plug-in in `plugs`: help shows the SDK's "no customer service yet" toast. */
public class HelpWithoutAihelpTest extends GameHarness {

    @Test
    public void noHelpTool() throws Exception {
        setting("plugs", "GoogleAnalytics,Kochava");
        startGameAndInit();
        PritatixSDK.getInstance().helper("1", "", "", game.callback);
        assertEquals("暂未接入客服工具~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
