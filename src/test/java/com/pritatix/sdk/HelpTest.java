package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J24 help (Aihelp, listed in the example's plugs): after a guest login, helper(...) opens the chat screen with
 * the player's userId and the user name Aihelp builds from the platform, the game and the guest flag; the chat
 * screen logs in to the chat server as that player and logs out when it closes.
 */
public class HelpTest extends GameHarness {

    @Test
    public void helpOpensChatAsTheLoggedInPlayer() {
        startGameAndInit();
        String guestId = loginAsGuest();

        PritatixSDK.getInstance().helper("1", "", "", game.callback);
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(ChatServiceActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(guestId, chat.getStringExtra("userId"));
        assertEquals(ResUtil.getString(game, "lt_platform_ltoversea") + "-Pritatix Demo-游客-" + guestId,
                chat.getStringExtra("userName"));
        assertEquals(ResUtil.getString(game, "app_name"), chat.getStringExtra("name"));

        // the chat screen connects: the login command goes out as the player and the reply marks it connected
        ActivityController<ChatServiceActivity> screen = Robolectric.buildActivity(ChatServiceActivity.class, chat).setup();
        waitFor(() -> ABKCPMqtt.connected);
        ABKCPMqttHelper.Published login = ABKCPMqttHelper.getInstance().getSentMessages().get(0);
        assertTrue(login.topic.endsWith("/client/" + guestId + "/login"));
        assertTrue(login.payload.contains("\"clientId\":\"" + guestId + "\""));

        // closing it disconnects
        screen.pause().stop().destroy();
        assertFalse(ABKCPMqtt.connected);
        assertFalse(ABKCPMqttHelper.getInstance().isConnected());
    }
}
