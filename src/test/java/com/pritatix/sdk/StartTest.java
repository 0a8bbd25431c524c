package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.example.ExampleHost;
import com.pritatix.sdk.util.PropertiesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J1: a channel number starting with 31 goes straight to the config; the SDK initialises. J31: the player leaves
 * the game (Back, with Google sign-in open) and launches it again while the process lives: the new activity calls
 * initSDK, and a guest login and a Google login run on it and call back its callback. Then a config server that
 * answers without the token and the config: the SDK goes on to its local config (methods run in name order, so the
 * first one starts a fresh SDK).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

    @Test
    public void initialisesThenStartsAgainOnANewActivity() {
        startGameAndInit();
        assertTrue(server.requests().contains("/config/demo/1"));
        assertTrue(called("initCommplete: true"));

        // Back: the game forwards onDestroy (Google billing ends) and destroys the SDK; then a new activity
        PritatixSDK.getInstance().login(game.callback);
        gameController.pause().stop().destroy();
        PritatixSDK.destroy();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> server.requests().stream().filter("/config/demo/1"::equals).count() == 2);

        String guest = loginAsGuest();
        PritatixSDK.getInstance().logout(game.callback);
        Map<?, ?> google = loginWithNewGoogleAccount("g-2002");
        assertEquals(2, count("loginCallBack"));
        assertEquals("1", google.get("status"));
        assertNotEquals(guest, google.get("userId"));
    }

    @Test
    public void localConfigWhenTheConfigReplyLacksToken() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer configServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        configServer.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "{\"status\":\"fail\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
        server = ExampleHost.startServer(RuntimeEnvironment.getApplication());
        String configUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
        try {
            setting("sdkConfigUrl", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/config");
            gameController = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            game = gameController.get();
            // the config thread outlives the replies: it asks three times, then takes the local config
            waitFor(() -> asked.get() == 3);
        } finally {
            setting("sdkConfigUrl", configUrl);
            configServer.stop(0);
        }
    }
}
