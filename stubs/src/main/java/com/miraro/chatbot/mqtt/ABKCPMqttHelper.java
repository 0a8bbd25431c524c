/* Stand-in for the chat SDK's ABKCPMqttHelper (the KCP/MQTT client under ABKCPMqtt). It opens no socket:
 * the broker address it is given is only logged. kcpMqttConnection "connects" locally and then, on the main
 * looper, asks ABKCPMqtt to send its login; kcpMqttSendMsg records each topic/message, and a login message gets a
 * broker-style reply ({"cmd":"login","params":ResponseData}) posted back to ABKCPMqtt.onResponse — code 0 when
 * its appId is the connection's and it names a clientId, else 1. kcpMqttLogout drops the local connection. */
package com.miraro.chatbot.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.utils.CommonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABKCPMqttHelper {
    private static final String TAG = "ABKCPMqttHelper";

    /** Connection kind set by ABKCPMqtt (1 while a connection is asked for, -1 once it is being made). */
    public static int mqttType;

    /** One message handed to the helper for publishing. */
    public static class Published {
        public final String topic;
        public final String payload;

        Published(String topic, String payload) {
            this.topic = topic;
            this.payload = payload;
        }
    }

    private static final ABKCPMqttHelper INSTANCE = new ABKCPMqttHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Published> sent = new ArrayList<Published>();
    private boolean connected;
    private String appId;

    public static ABKCPMqttHelper getInstance() {
        return INSTANCE;
    }

    public void startRunConnStatusTask() {
        Log.d(TAG, "connection status task started");
    }

    public void cancelRunConnStatusTask() {
        Log.d(TAG, "connection status task cancelled");
    }

    public void kcpMqttAddPubTopics(String topic) {
        Log.d(TAG, "publish topic " + topic);
    }

    public synchronized void kcpMqttConnection(String appId, String subTopic, String ip, int port) {
        if (CommonUtils.isEmpty(ip) || port <= 0 || port > 65535) {
            Log.w(TAG, "bad broker address " + ip + ":" + port + ", not connected");
            connected = false;
            return;
        }
        this.appId = appId;
        this.connected = true;
        Log.d(TAG, "local connection (no socket) for " + ip + ":" + port + " sub " + subTopic);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    ABKCPMqtt.getInstance().sendLoginCommand();
                }
            }
        });
    }

    public synchronized void kcpMqttSendMsg(String topic, String json) {
        if (!connected) {
            Log.w(TAG, "not connected, dropped " + topic);
            return;
        }
        sent.add(new Published(topic, json));
        String cmd = topic == null ? "" : topic.substring(topic.lastIndexOf('/') + 1);
        if ("login".equals(cmd)) {
            final Map<String, Object> reply = new HashMap<String, Object>();
            reply.put("cmd", cmd);
            reply.put("params", loginReply(cmd, json));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ABKCPMqtt.getInstance().onResponse(reply);
                }
            });
        }
    }

    private ResponseData loginReply(String cmd, String json) {
        String sentAppId = null;
        String clientId = null;
        try {
            JSONObject o = new JSONObject(json);
            sentAppId = o.optString("appId", null);
            clientId = o.optString("clientId", null);
        } catch (Exception e) {
            return new ResponseData(cmd, 1, "login refused: not JSON", json);
        }
        if (sentAppId == null || !sentAppId.equals(appId)) {
            return new ResponseData(cmd, 1, "login refused: appId " + sentAppId + " is not " + appId, json);
        }
        if (CommonUtils.isEmpty(clientId)) {
            return new ResponseData(cmd, 1, "login refused: no clientId", json);
        }
        return new ResponseData(cmd, ResponseData.CODE_OK, "login ok: " + clientId, json);
    }

    public synchronized void kcpMqttLogout(String topic, String clientTopic) {
        Log.d(TAG, "logout " + topic);
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized List<Published> getSentMessages() {
        return new ArrayList<Published>(sent);
    }
}
