/* Stand-in for the chat SDK's NetMQTT, which asks the chat server for a connection. Nothing is fetched: it only
 * logs the request; ABKCPMqtt then connects with the broker address it holds as settings. */
package com.miraro.chatbot.core.mqtt;

import android.util.Log;

public class NetMQTT {
    private static final NetMQTT INSTANCE = new NetMQTT();

    public static NetMQTT getInstance() {
        return INSTANCE;
    }

    public void connect(boolean vipChat) {
        Log.d("NetMQTT", "connect vipChat=" + vipChat);
    }
}
