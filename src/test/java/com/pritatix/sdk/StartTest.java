package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.example.ExampleHost;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PropertiesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J1: a channel number starting with 31 goes straight to the config; the SDK initialises. J31: the player leaves
 * the game (Back, with Google sign-in open) and launches it again while the process lives: the new activity calls
 * initSDK, and a guest login and a Google login run on it and call back its callback. Then a config server that
 * answers without the token and the config: the SDK goes on to its local config (methods run in name order, so the
 * first one to start the SDK starts it fresh). The HTTP utilities the SDK fetches with: a GET whose parameter map
 * holds a non-ASCII value, and a file sent in chunks (no length).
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

    /** A setting changed after the start: a game that then loads a settings asset by name gets that asset's values. */
    @Test
    public void loadsANamedSettingsAssetAfterTheStart() throws Exception {
        setting(PropertiesUtil.SDK_VERSION_NAME, "0.0.1");
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication(), "version.properties");
        assertEquals("1.0.0", PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
    }

    @Test
    public void getWithParameterMapAndChunkedFile() throws Exception {
        server = ExampleHost.startServer(RuntimeEnvironment.getApplication());
        String config = "http://127.0.0.1:" + server.getPort() + "/config/demo/1";
        Map<String, Object> query = Collections.singletonMap("roleName", "李雷");
        assertTrue(HttpUtils.get(config, query).contains("SdkConfig"));
        List<String> answers = new ArrayList<>();
        HttpUtils.asyncGet(config, query, answers::add);
        waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).contains("SdkConfig"));

        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/privacy.txt", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("privacy text".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        files.start();
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "privacy.txt");
        File file = HttpUtil.httpGetFile(target.getPath(),
                "http://127.0.0.1:" + files.getAddress().getPort() + "/privacy.txt", 5000);
        files.stop(0);
        assertEquals(target, file);
        assertEquals("privacy text", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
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
