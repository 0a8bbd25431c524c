/* Stand-in for the chat SDK's NetMQTT, which asks for a chat connection. Nothing is fetched: on the main
 * looper it starts ABKCPMqtt's connection with the broker address ABKCPMqtt holds as settings. ABKCPMqtt's
 * startConnect(boolean) is private in the project's copy, so it is reached by reflection. */
package com.miraro.chatbot.core.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miraro.chatbot.mqtt.ABKCPMqtt;

import java.lang.reflect.Method;

public class NetMQTT {
    private static final String TAG = "NetMQTT";
    private static final NetMQTT INSTANCE = new NetMQTT();

    private int connectRequests;
    private boolean lastVipChat;

    public static NetMQTT getInstance() {
        return INSTANCE;
    }

    public void connect(final boolean vipChat) {
        connectRequests++;
        lastVipChat = vipChat;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method start = ABKCPMqtt.class.getDeclaredMethod("startConnect", boolean.class);
                    start.setAccessible(true);
                    start.invoke(ABKCPMqtt.getInstance(), false);
                } catch (Exception e) {
                    Log.w(TAG, "cannot start the chat connection", e);
                }
            }
        });
    }

    public int getConnectRequests() {
        return connectRequests;
    }

    public boolean isLastVipChat() {
        return lastVipChat;
    }
}
