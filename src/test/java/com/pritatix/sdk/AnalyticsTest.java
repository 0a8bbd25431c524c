package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;
import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.pritatix.example.ExampleGameActivity;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * J28 analytics. On a channel that does not start with 31, LogMonitor posts the device's activation to the log
 * server once the SDK is initialised (the game sets the log server's address before init); one the server did not
 * take is posted again at the next start. A login and a purchase reach the monitor plug-ins (Firebase, Kochava),
 * and a game event named for GoogleAnalytics reaches Firebase. Adjust starts with the config's app token, takes the
 * install event once and a game event with revenue. A role event sent through the log monitor's event log
 * reaches a log server that reads its form field as servers do, whole.
 */
public class AnalyticsTest extends GameHarness {

    /**
     * The activation-log path, used both to read the posted form and to count requests.
     */
    private static final String ACTIVATE_LOG = "/api/mg_log!addMgActivateLog.action";

    @Test
    public void activationLoginAndGameEvents() throws Exception {
        // The channel must not start with 31, or LogMonitor posts no activation.
        setting("channelType", "110001");
        // at the first launch the log server answers the activation with an error (404)
        SdkConfigManager.getInstanse().setLogmonitorUrl("http://127.0.0.1:18080/down");
        // Adjust's own log, through its public logging hook; its tracking requests go to this machine
        List<String> adjust = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy stands in for ILogger. Every method is treated as returning nothing.
        AdjustFactory.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(),
                new Class<?>[]{ILogger.class}, (logger, method, args) -> {
                    // Only (format, Object[]) calls are recorded. Varargs arrive as one array in
                    // args[1].
                    if (args != null && args.length == 2 && args[0] instanceof String) {
                        adjust.add(String.format((String) args[0], (Object[]) args[1]));
                    }
                    return null;
                }));
        // Adjust's tracking requests go to the local test server.
        AdjustFactory.setBaseUrl("http://127.0.0.1:18080");
        startGame();
        // The agreement and the permission prompt must be passed before init can finish.
        waitFor(() -> dialogView("agreement_btn") != null);
        click("agreement_btn");
        waitFor(() -> dialogView("btn_positive") != null);
        click("btn_positive");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // Robolectric does not answer permission requests, so the grant is fed back by hand.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> PritatixSDK.getInitFlag());
        // This log line is written when the 404 reply leaves no result, so the activation stays
        // unsent for the next start.
        waitFor(() -> logged(ConstantUtil.TAG, "logMonitor report result is null"));

        // the game starts again later: the activation is posted again, and the log server takes it
        gameController.pause().stop().destroy();
        PritatixSDK.destroy();
        // The working address is set before the restart, so the retried activation is accepted.
        SdkConfigManager.getInstanse().setLogmonitorUrl("http://127.0.0.1:18080");
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> PritatixSDK.getInitFlag());
        // Exactly one activation post reaches the working server.
        waitFor(() -> server.reports(ACTIVATE_LOG).size() == 1);
        Map<String, String> activation = server.reports(ACTIVATE_LOG).get(0);
        assertEquals("demo", activation.get("gameCode"));
        assertEquals("110001", activation.get("channel"));
        assertTrue(logged("FirebaseAnalytics", "logEvent Install"));
        assertTrue(logged("Kochava", "name=Open"));
        // Adjust starts with the app token and takes the install event once
        waitFor(() -> lines(adjust, "(event'inst01')") > 0);
        // Adjust started with the app token from the config.
        assertTrue(lines(adjust, "demoadjust12") > 0);

        String userId = loginAsGuest();
        assertTrue(logged("FirebaseAnalytics", "logEvent login {userId=" + userId + "}"));
        assertTrue(logged("Kochava", "name=Login, custom={Login=userId:" + userId + "}"));

        // a purchase: Firebase gets its revenue in units, in the order's currency
        BillingClient.setNextPurchasePaid(true);
        // Money is in cents: "600" is reported to Firebase as value 6.0 (600 / 100).
        PritatixSDK.getInstance().pay("{\"money\":\"600\",\"currency\":\"USD\",\"orderId\":\"a-1\","
                + "\"productId\":\"gem.60\",\"userId\":\"" + userId + "\",\"roleId\":\"7\",\"roleName\":\"Hero\","
                + "\"zoneId\":\"1\"}", game.callback);
        waitFor(() -> called("payCallBack"));
        assertTrue(logged("FirebaseAnalytics", "logEvent ecommerce_purchase {currency=USD, pritatixNo="
                + server.pritatixNoFor("a-1") + ", value=6.0}"));

        // a purchase event (type 5): Firebase gets the price in units, beside the game's fields
        PritatixSDK.getInstance().eventReport("GoogleAnalytics", "first_purchase",
                "{\"type\":\"5\",\"price\":\"600\",\"currency\":\"USD\"}");
        // The game's fields pass through unchanged beside the added value 6.0, and the keys print
        // in sorted order.
        assertTrue(logged("FirebaseAnalytics",
                "logEvent first_purchase {chennal=110001, currency=USD, gameCode=demo, price=600, type=5, value=6.0}"));
        // a game event for Adjust with revenue (the price in cents)
        PritatixSDK.getInstance().eventReport("LtAdjust", "pur001", "{\"type\":\"5\",\"price\":\"600\",\"currency\":\"USD\"}");
        // Adjust gets the revenue in units: 600 cents prints as 6.00000 USD.
        waitFor(() -> lines(adjust, "(event(6.00000 USD, 'pur001'))") > 0);
        // Later events did not send the install event again.
        assertEquals(1, lines(adjust, "(event'inst01')"));
        // the activation went out once: accepted at once, not posted again
        assertEquals(1, server.requests().stream().filter(ACTIVATE_LOG::equals).count());

        // a role event whose role name holds '&' and '+': the log server decodes the form field "params"
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        HttpServer logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Reads only the first form field, params. If '&' were not encoded the split would cut
            // the role name, and an unencoded '+' would decode as a space.
            events.add(URLDecoder.decode(form.split("&")[0].substring("params=".length()), "UTF-8"));
            byte[] ok = "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        logServer.start();
        // Port 0 in create lets the system pick a free port, read back here.
        SdkConfigManager.getInstanse().setLogmonitorUrl("http://127.0.0.1:" + logServer.getAddress().getPort());
        ExceptionReportUtil.eventLog(game, false, "3",
                "{\"accountName\":\"" + userId + "\",\"roleName\":\"Tom & Jerry+1\"}", "demo", "110001");
        waitFor(() -> !events.isEmpty());
        // stop(0) closes at once with no grace period.
        logServer.stop(0);
        assertEquals("Tom & Jerry+1", new Gson().fromJson(events.get(0), Map.class).get("roleName"));
    }

    /** How many lines of Adjust's log (written on its own threads) contain the text. */
    private static long lines(List<String> log, String text) {
        // A synchronizedList must be locked by hand while streaming over it, because Adjust keeps
        // appending from its own threads.
        synchronized (log) {
            return log.stream().filter(line -> line.contains(text)).count();
        }
    }
}
