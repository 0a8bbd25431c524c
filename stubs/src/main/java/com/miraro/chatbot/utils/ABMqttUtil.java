/* Stand-in for the chat SDK's ABMqttUtil: builds the login parameters from what ELvaChatServiceSdk stored,
 * keeps the welcome-text settings, and puts pushed chat lines into the open chat activity/fragment. */
package com.miraro.chatbot.utils;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

public class ABMqttUtil {
    private static boolean useLocalWelcomeText;
    private static boolean welcomeVipChat;
    private static boolean welcomeReConnect;

    public static void setUseLocalWelcomeText(boolean use) {
        useLocalWelcomeText = use;
    }

    /** Records the kind of welcome due; with the local text on, a first (not re-) connection shows it. */
    public static void setLocalWelcomeText(boolean vipChat, boolean isReConnect) {
        welcomeVipChat = vipChat;
        welcomeReConnect = isReConnect;
        if (useLocalWelcomeText && !isReConnect) {
            String name = ElvaServiceController.getInstance().getUserInfo().getUserName();
            addLine(ChatServiceActivity.getChatActivity(), ChatServiceActivity.getChatFragment(),
                    "welcome " + name + (vipChat ? " (vip)" : ""));
        }
    }

    /** Login parameters, or null when the SDK has no app id yet (never initialised). */
    public static Map<String, Object> getLoginCommand(boolean vipChat) {
        ElvaServiceController c = ElvaServiceController.getInstance();
        String appId = c.getManufacturerInfo().getAppId();
        if (CommonUtils.isEmpty(appId)) {
            return null;
        }
        String userId = c.getUserInfo().getUserId();
        String clientId = c.useDeviceId || CommonUtils.isEmpty(userId) ? c.getDeviceInfo().getDeviceId() : userId;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", appId);
        map.put("clientId", clientId);
        map.put("userId", userId);
        map.put("userName", c.getUserInfo().getUserName());
        map.put("serverId", c.getUserInfo().getServerId());
        map.put("deviceId", c.getDeviceInfo().getDeviceId());
        map.put("gameName", c.getManufacturerInfo().getName());
        map.put("language", ElvaData.getInstance().getUserLanguage());
        map.put("vipChat", vipChat);
        map.put("platform", "android");
        return map;
    }

    public static void responsePushOverflagChat(ChatMainActivity activity, ChatMainFragment fragment,
                                                ResponseData data) {
        addLine(activity, fragment, "[over] " + text(data));
        if (activity != null) {
            activity.setHideProgressBarLoading();
        }
        if (fragment != null) {
            fragment.setHideProgressBarLoading();
        }
    }

    public static void responsePushFormChat(ChatMainActivity activity, ChatMainFragment fragment,
                                            ResponseData data) {
        addLine(activity, fragment, "[form] " + text(data));
    }

    public static void responsePushChat(ChatMainActivity activity, ChatMainFragment fragment, ResponseData data) {
        addLine(activity, fragment, text(data));
    }

    private static String text(ResponseData data) {
        if (data == null) {
            return "";
        }
        return data.getMessage() != null ? data.getMessage() : String.valueOf(data.getJson());
    }

    private static void addLine(ChatMainActivity activity, ChatMainFragment fragment, String line) {
        if (activity != null) {
            activity.addConversationData(line);
        }
        if (fragment != null) {
            fragment.addConversationData(line);
        }
    }
}
