/* Stand-in for the chat SDK's TopicInfo: the chat topics of one client of one app, built from both ids. */
package com.miraro.chatbot.core.mqtt;

public class TopicInfo {
    private final String clientId;
    private final String appId;

    public TopicInfo(String clientId, String appId) {
        this.clientId = clientId;
        this.appId = appId;
    }

    /** Topic the client publishes its commands under ("<topic>/<command>"). */
    public String getClientNormalTopic() {
        return "elva/" + appId + "/client/" + clientId;
    }

    /** Topic the client subscribes to for the server's replies and pushes. */
    public String getClientSubTopic() {
        return "elva/" + appId + "/server/" + clientId;
    }

    public String getAppId() {
        return appId;
    }
}
