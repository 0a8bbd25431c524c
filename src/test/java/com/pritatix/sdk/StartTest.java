package com.pritatix.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: a channel number starting with 31 goes straight to the config; the SDK initialises. */
public class StartTest extends GameHarness {

    @Test
    public void initialisesAfterTheConfigLoads() {
        startGameAndInit();
        assertTrue(server.requests().contains("/config/demo/1"));
        assertTrue(called("initCommplete: true"));
    }
}
