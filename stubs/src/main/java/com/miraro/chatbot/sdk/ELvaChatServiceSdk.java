/* Stand-in for the customer-service chat SDK's entry point (ELvaChatServiceSdk): init stores the activity,
 * the app keys and the device id; the setters store the user; showFAQs starts the stand-in chat activity
 * (view.ChatServiceActivity) with those values and the map's entries as extras. Nothing is fetched. */
package com.miraro.chatbot.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class ELvaChatServiceSdk {
    private static final String TAG = "ELvaChatServiceSdk";

    private static Activity sActivity;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        sActivity = activity;
        ElvaServiceController controller = ElvaServiceController.getInstance();
        controller.getManufacturerInfo().setAppKey(appKey);
        controller.getManufacturerInfo().setDomain(domain);
        controller.getManufacturerInfo().setAppId(appId);
        if (controller.getDeviceInfo().getDeviceId().length() == 0) {
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = UUID.randomUUID().toString();
            }
            controller.getDeviceInfo().setDeviceId(deviceId);
        }
        ElvaData.getInstance().setUserLanguage(
                activity.getResources().getConfiguration().locale.getLanguage());
        ABKCPMqtt.getInstance().init();
        Log.d(TAG, "init appId=" + appId + " domain=" + domain);
    }

    public static void setName(String name) {
        ElvaServiceController.getInstance().getManufacturerInfo().setName(name);
    }

    public static void setUserId(String userId) {
        ElvaServiceController.getInstance().getUserInfo().setUserId(userId);
    }

    public static void setUserName(String userName) {
        ElvaServiceController.getInstance().getUserInfo().setUserName(userName);
    }

    public static void setServerId(String serverId) {
        ElvaServiceController.getInstance().getUserInfo().setServerId(serverId);
    }

    public static void showFAQs(Map<String, Object> config) {
        Activity activity = sActivity;
        if (activity == null) {
            Log.w(TAG, "showFAQs before init: nothing shown");
            return;
        }
        ElvaServiceController controller = ElvaServiceController.getInstance();
        Intent intent = new Intent(activity, ChatServiceActivity.class);
        intent.putExtra(ChatServiceActivity.EXTRA_SHOW_TYPE, ChatServiceActivity.SHOW_FAQS);
        intent.putExtra(ChatServiceActivity.EXTRA_APP_ID, controller.getManufacturerInfo().getAppId());
        intent.putExtra(ChatServiceActivity.EXTRA_NAME, controller.getManufacturerInfo().getName());
        intent.putExtra(ChatServiceActivity.EXTRA_USER_ID, controller.getUserInfo().getUserId());
        intent.putExtra(ChatServiceActivity.EXTRA_USER_NAME, controller.getUserInfo().getUserName());
        intent.putExtra(ChatServiceActivity.EXTRA_SERVER_ID, controller.getUserInfo().getServerId());
        if (config != null) {
            for (Map.Entry<String, Object> e : config.entrySet()) {
                Object value = e.getValue();
                if (value == null || value instanceof String) {
                    intent.putExtra(e.getKey(), (String) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(e.getKey(), (Serializable) value);
                } else {
                    intent.putExtra(e.getKey(), String.valueOf(value));
                }
            }
        }
        activity.startActivity(intent);
    }
}
