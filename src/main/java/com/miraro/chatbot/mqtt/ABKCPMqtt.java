/*
 * Runs one chat session over an MQTT-style link driven by ABKCPMqttHelper. connect and reConnect
 * reset the session state, ask NetMQTT to connect, then call startConnect, which builds the
 * per-user topics, registers one publish topic per command suffix and opens the connection.
 * Outgoing commands are published to the client's normal topic plus "/" plus the command name.
 * Commands awaiting a reply wait in the static sendList, keyed by command name. onResponse routes
 * each incoming reply by its "cmd" string, either to ABMqttUtil push handlers or to the waiting
 * command, which is then removed. Static fields also hold endpoint URLs, and FAQ page URLs are
 * built from showUrl.
 */
package com.miraro.chatbot.mqtt;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.core.mqtt.TopicInfo;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.net.command.CBLogoutCommand;
import com.miraro.chatbot.utils.ABJsonUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

public class ABKCPMqtt {
    /**
     * Gates sendToServer: while false, only login commands are published. getE_type also reports
     * "disconnect" from it.
     */
    public static boolean connected = false;
    public static boolean isReceiveEvaluationInfo = false;
    private static boolean isReward = false;
    private static int mPort = 1883;
    /**
     * Set true only after a reconnect has run its setup without throwing. While it stays true,
     * reConnect does nothing until setReConnectStarted(false) is called.
     */
    private static boolean reConnectStarted = false;
    /**
     * Commands waiting for a reply, keyed by command name. A second command with the same name
     * replaces the first, so only the latest one gets the reply. It is a shared static HashMap
     * with no locking.
     */
    private static Map<String, AbstractMsgCommand> sendList = new HashMap();
    /**
     * Default host, replaceable through setKcpIp. startConnect falls back to the same literal when
     * the stored value is empty.
     */
    private static String mKcpIp = "203.0.113.10";

    private static String showUrl = "https://help.example/mFAQ/show.aspx";

    private static String uploadUrl = "";

    private static String forumUrl = "";

    private static String forumBestUrl = "";

    private static String apiDomain = "";

    private static String vipChatDomain = "";

    private static String faqDataUrl = "";

    private static String faqYYDataUrl = "";

    private static String faqDataUrlForm = "";

    private static String logUrl = "";

    /**
     * sendLoginCommand does nothing until init() has set this.
     */
    private boolean isInited;

    /**
     * Built in startConnect. sendToServer and disconnect dereference it, so they may only run
     * after startConnect has reached that point at least once.
     */
    private TopicInfo topicInfo;

    private boolean vipChat;

    /**
     * Suffixes appended to the client's normal topic and registered as publish topics before
     * connecting. sendToServer publishes to the same base plus "/" plus the command name.
     */
    private String[] commandTopics = new String[]{
            "/login",
            "/logout",
            "/alice.message.chat",
            "/alice.faq.like",
            "/chat.private",
            "/alice.chat.evaluate",
            "/points.read.balance",
            "/points.send.reward",
            "/alice.chat.read"
    };

    /**
     * Holder idiom: the instance is created when LazyHolder is first loaded, which happens on the
     * first getInstance call.
     */
    private static class LazyHolder {
        private static final ABKCPMqtt instance = new ABKCPMqtt();
    }

    private ABKCPMqtt() {
    }

    public static synchronized ABKCPMqtt getInstance() {
        return LazyHolder.instance;
    }

    public void init() {
        isInited = true;
    }

    public void connect(boolean vipChat) {
        // vipChat is stored before sendNetMqttConnReq because that call passes this.vipChat to
        // NetMQTT. mqttType is set to 1 here, and startConnect then sets it to -1.
        this.vipChat = vipChat;
        ABKCPMqttHelper.mqttType = 1;
        connected = false;
        getInstance().sendNetMqttConnReq();
        startConnect(false);
    }

    /**
     * kcp重新连接
     *
     * @param vipChat 是否为 VIP 对话
     */
    public void reConnect(boolean vipChat) {
        this.vipChat = vipChat;
        // A reconnect already in progress (reConnectStarted true) suppresses the whole sequence,
        // including the NetMQTT request.
        if (!isReConnectStarted()) {
            ABKCPMqttHelper.mqttType = 1;
            connected = false;
            getInstance().sendNetMqttConnReq();
            startConnect(true);
        }
    }

    /**
     * 开始 kcp 连接
     *
     * @param isReConnect kcp连接类型，是否重连
     */
    private void startConnect(boolean isReConnect) {
        // Loading is shown and the conversation list is cleared before the connected check, so
        // these happen even when the method returns early.
        showProgressLoading();
        clearConversationDataList();
        ABKCPMqttHelper.mqttType = -1;
        ABMqttUtil.setUseLocalWelcomeText(false);

        // When already connected, topic setup and the connection call are skipped.
        if (connected) {
            return;
        }

        String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        String clientId = ElvaServiceController.getInstance().getUserInfo().getUserId();
        // A null or empty user id falls back to the device id as client id.
        if (clientId == null || clientId.equals("")) {
            clientId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
        }

        // With useDeviceId set, topics are keyed by the device id even when a user id exists. The
        // appId is the same in both branches.
        if (ElvaServiceController.getInstance().useDeviceId) {
            topicInfo = new TopicInfo(ElvaServiceController.getInstance().getDeviceInfo().getDeviceId(), appId);
        } else {
            topicInfo = new TopicInfo(clientId, appId);
        }

        String ip = getKcpIp();
        // An empty host or a port of 0 falls back to the defaults. For example, after setPort(0)
        // the connection uses 1883.
        if (CommonUtils.isEmpty(ip)) {
            ip = "203.0.113.10";
        }

        int port = getPort();
        if (port == 0) {
            port = 1883;
        }

        try {
            // Order matters here: the status task starts first, then every publish topic is
            // registered, and only then is the connection opened on the subscribe topic.
            ABKCPMqttHelper.getInstance().startRunConnStatusTask();
            for (String commandTopic : commandTopics) {
                ABKCPMqttHelper.getInstance().kcpMqttAddPubTopics(topicInfo.getClientNormalTopic() + commandTopic);
            }
            ABKCPMqttHelper.getInstance().kcpMqttConnection(appId, topicInfo.getClientSubTopic(), ip, port);
            ABMqttUtil.setLocalWelcomeText(vipChat, isReConnect);

            // The reconnect flag is set only when no exception was thrown above. After a failure
            // it stays false, so a later reConnect can retry.
            if (isReConnect) {
                setReConnectStarted(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空对话数据列表
     */
    private void clearConversationDataList() {
        ChatMainActivity chatMainActivity = ChatServiceActivity.getChatActivity();
        ChatMainFragment chatMainFragment = ChatServiceActivity.getChatFragment();
        if (chatMainActivity != null) {
            chatMainActivity.clearConversationDataList();
        }
        if (chatMainFragment != null) {
            chatMainFragment.clearConversationDataList();
        }
    }

    /**
     * 发送 kcp 登陆消息
     */
    public void sendLoginCommand() {
        // The login is sent even before connected is true, because sendToServer always lets
        // CBLoginCommand through. A null login map sends nothing.
        if (!isInited) {
            return;
        }

        Map<String, Object> loginInfoMap = ABMqttUtil.getLoginCommand(vipChat);
        if (loginInfoMap != null) {
            CBLoginCommand loginCommand = new CBLoginCommand(loginInfoMap);
            sendToServer(loginCommand);
            // The command is registered after sending, under its command name, so responseLogin
            // can find it when the "login" reply arrives.
            sendList.put(loginCommand.getCommandName(), loginCommand);
        }
    }


    /**
     * Same as disconnect. onResponse calls it for "logout" replies.
     */
    public void logout() {
        disconnect();
    }

    /**
     * 断开 kcp 连接
     */
    public void disconnect() {
        // Requires topicInfo from an earlier startConnect. It clears connected first, so any later
        // sendToServer call drops everything except login.
        connected = false;
        ABKCPMqttHelper.getInstance().cancelRunConnStatusTask();
        // 关闭之前MQTT连接
        ABKCPMqttHelper.getInstance().kcpMqttLogout(topicInfo.getClientNormalTopic(), topicInfo.getClientNormalTopic());
    }

    /**
     * 向 kcp 服务器发送指令
     *
     * @param msg 待发送的消息指令实体类
     */
    public void sendToServer(AbstractMsgCommand msg) {
        if (connected || msg instanceof CBLoginCommand) {
            // The command's params are serialized to JSON as the message payload.
            String json = ABJsonUtil.getGameInfoJson(msg.getParam());
            Log.o().out1("Elva kcp sendToServer topic:" + topicInfo.getClientNormalTopic() + "/" + msg.getCommandName());
            Log.o().out1("Elva kcp sendToServer json:" + json);

            ABKCPMqttHelper.getInstance().kcpMqttSendMsg(topicInfo.getClientNormalTopic() + "/" + msg.getCommandName(), json);
        }
    }

    /**
     * 将消息指令添加到待发送消息列表
     *
     * @param msg 待发送的消息指令实体类
     */
    public void addToSendList(AbstractMsgCommand msg) {
        // Logout commands are never stored, so a "logout" reply goes straight to logout() instead
        // of to a waiting command.
        if (msg instanceof CBLogoutCommand) {
            return;
        }

        sendList.put(msg.getCommandName(), msg);
    }

    /**
     * kcp 消息返回回调
     * @param map kcp 返回信息
     */
    public void onResponse(Map<String, Object> map) {
        final ChatMainActivity chatMainActivity = ChatServiceActivity.getChatActivity();
        final ChatMainFragment chatMainFragment = ChatServiceActivity.getChatFragment();
        ResponseData responseData;
        String cmd;
        // A null map is ignored. With a chat activity or fragment open, every cmd is dispatched.
        // Otherwise, only "alice.message.complete" and "logout" act (both call logout) and the
        // rest are dropped.
        if (map != null && (chatMainActivity != null || chatMainFragment != null)) {
            // "params" is cast to ResponseData and "cmd" to String, so the transport must put
            // those types under these keys.
            responseData = (ResponseData) map.get("params");
            cmd = (String) map.get("cmd");
            switch (cmd) {
                case "login":
                    responseLogin(cmd, responseData);
                    break;
                case "pushOverflagChat":
                    ABMqttUtil.responsePushOverflagChat(chatMainActivity, chatMainFragment, responseData);
                    break;
                case "pushFormChat":
                    ABMqttUtil.responsePushFormChat(chatMainActivity, chatMainFragment, responseData);
                    break;
                case "pushChat":
                    ABMqttUtil.responsePushChat(chatMainActivity, chatMainFragment, responseData);
                    break;
                case "points.read.balance":
                    responseReadBalance(cmd, responseData);
                    break;
                case "points.send.reward":
                    responsePointsSendReward(cmd, responseData);
                    break;
                case "logout":
                    logout();
                    break;
                default:
                    // Any cmd not listed is matched against the waiting commands by name.
                    responseOtherMsg(cmd, responseData);
                    break;
            }
        } else if (map != null) {
            cmd = (String) map.get("cmd");
            if (cmd.equals("alice.message.complete") || cmd.equals("logout")) {
                logout();
            }
        }
    }

    /**
     * kcp 消息登陆回调
     * @param cmd 命令类型
     * @param responseData 消息
     */
    private void responseLogin(String cmd, ResponseData responseData) {
        // The loading indicator is hidden even when no login command is waiting.
        hideProgressLoading();
        AbstractMsgCommand msgCommand = sendList.get(cmd);
        if (msgCommand != null) {
            // The handler runs before the entry is removed, so during handleResponse the command
            // is still listed under its name.
            msgCommand.handleResponse(responseData);
            sendList.remove(cmd);
        }
    }

    private void showProgressLoading() {
        final ChatMainActivity chatMainActivity = ChatServiceActivity.getChatActivity();
        ChatMainFragment chatMainFragment = ChatServiceActivity.getChatFragment();
        if (chatMainActivity != null) {
            chatMainActivity.setShowProgressBarLoading();
        }
        if (chatMainFragment != null) {
            chatMainFragment.setShowProgressBarLoading();
        }
    }

    private void hideProgressLoading() {
        final ChatMainActivity chatMainActivity = ChatServiceActivity.getChatActivity();
        ChatMainFragment chatMainFragment = ChatServiceActivity.getChatFragment();
        if (chatMainActivity != null) {
            chatMainActivity.setHideProgressBarLoading();
        }
        if (chatMainFragment != null) {
            chatMainFragment.setHideProgressBarLoading();
        }
    }


    private void responseReadBalance(String cmd, ResponseData responseData) {
        // Same lookup, handle and remove pattern as responseLogin, without touching the loading
        // indicator.
        AbstractMsgCommand msgCommand = sendList.get(cmd);
        if (msgCommand != null) {
            msgCommand.handleResponse(responseData);
            sendList.remove(cmd);
        }
    }

    private void responsePointsSendReward(String cmd, ResponseData responseData) {
        AbstractMsgCommand msgCommand = sendList.get(cmd);
        if (msgCommand != null) {
            msgCommand.handleResponse(responseData);
            sendList.remove(cmd);
        }

    }

    private void responseOtherMsg(String cmd, ResponseData responseData) {
        // HashMap keys are unique, so at most one entry matches. That entry is handled and then
        // removed. A cmd with no waiting command is ignored.
        if (sendList.containsKey(cmd)) {
            for (Map.Entry<String, AbstractMsgCommand> entry : sendList.entrySet()) {
                if (entry.getKey().equals(cmd)) {
                    if (entry.getValue() != null) {
                        entry.getValue().handleResponse(responseData);
                    }
                }
            }
            sendList.remove(cmd);
        }
    }

    public void sendNetMqttConnReq() {
        // Uses whatever vipChat the current connect or reConnect call stored.
        NetMQTT.getInstance().connect(vipChat);
    }


    public static void setForumUrl(String url) {
        forumUrl = url;
    }

    public static String getForumUrl() {
        return forumUrl;
    }

    public static void setForumBestUrl(String url) {
        forumBestUrl = url;
    }

    public static String getForumBestUrl() {
        return forumBestUrl;
    }

    public static String getApiDomain() {
        return apiDomain;
    }

    public static void setApiDomain(String apiDomain) {
        ABKCPMqtt.apiDomain = apiDomain;
    }

    public static String getVipChatDomain() {
        return vipChatDomain;
    }

    public static void setVipChatDomain(String vipChatDomain) {
        ABKCPMqtt.vipChatDomain = vipChatDomain;
    }

    public static boolean getIsReward() {
        return isReward;
    }

    public static void setIsReward(boolean isReward) {
        ABKCPMqtt.isReward = isReward;
    }

    private static boolean isReConnectStarted() {
        return reConnectStarted;
    }

    public static void setReConnectStarted(boolean reConnectStarted) {
        ABKCPMqtt.reConnectStarted = reConnectStarted;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static String getFaqDataUrlForm() {
        return faqDataUrlForm;
    }

    public static void setFaqDataUrlForm(String faqDataUrlForm) {
        ABKCPMqtt.faqDataUrlForm = faqDataUrlForm;
    }

    public static String getFaqDataUrl() {
        return faqDataUrl;
    }

    public static void setFaqDataUrl(String faqDataUrl) {
        ABKCPMqtt.faqDataUrl = faqDataUrl;
    }

    public static String getFaqYYDataUrl() {
        return faqYYDataUrl;
    }

    public static void setFaqYYDataUrl(String faqYYDataUrl) {
        ABKCPMqtt.faqYYDataUrl = faqYYDataUrl;
    }

    public static String getLogUrl() {
        return logUrl;
    }

    public static void setLogUrl(String logUrl) {
        ABKCPMqtt.logUrl = logUrl;
    }

    public static String getFAQsUrl() {
        // Type 1 builds the URL for all FAQs. Types 2 and 3 add a section or FAQ id.
        return getFAQUrl(1);
    }

    public static String getFAQSectionUrl(String sectionId) {
        // For example, with the default showUrl, language "en", appId "A" and sectionId "7", the
        // result is ".../show.aspx?type=2&l=en&appid=A&sectionid=7". The id is appended as given.
        return getFAQUrl(2) + "&sectionid=" + sectionId;
    }

    public static String getSingleFAQUrl(String faqId) {
        return getFAQUrl(3) + "&faqid=" + faqId;
    }

    private static String getFAQUrl(int type) {
        // Language and appId are read on each call, so the URL follows the current user language.
        String language = ElvaData.getInstance().getUserLanguage();
        String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        return showUrl + "?type=" + type + "&l=" + language + "&appid=" + appId;
    }

    public static void setShowUrl(String url) {
        showUrl = url;
    }

    public boolean isInited() {
        return isInited;
    }

    private static String getKcpIp() {
        return mKcpIp;
    }

    public static void setKcpIp(String mKcpIp) {
        ABKCPMqtt.mKcpIp = mKcpIp;
    }

    private static int getPort() {
        return mPort;
    }

    public static void setPort(int mPort) {
        ABKCPMqtt.mPort = mPort;
    }

    /**
     * 获取聊天消息事件类型
     * @return 事件类型
     */
    public String getE_type() {
        // Returns "disconnect" while not connected and an empty string otherwise.
        if (!connected) {
            return "disconnect";
        } else {
            return "";
        }

    }
}
