package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** J21 without a purchase: an order the server has not seen paid is pending; a network failure is an error. */
public class PayOrderStatusTest extends GameHarness {

    @Test
    public void unpaidOrderThenNetworkFailure() {
        startGameAndInit();
        AtomicReference<String> status = new AtomicReference<>();
        PritatixSDK.getInstance().getPayOrderStatus("unknown-order", status::set);
        waitFor(() -> status.get() != null);
        assertEquals("{\"status\":\"2\"}", status.get());
        assertTrue(server.requests().contains("/pay/getPayOrderStatus.do"));

        server.stop();
        status.set(null);
        PritatixSDK.getInstance().getPayOrderStatus("unknown-order", status::set);
        waitFor(() -> status.get() != null);
        assertEquals("{\"status\":\"-1\"}", status.get());
    }
}
