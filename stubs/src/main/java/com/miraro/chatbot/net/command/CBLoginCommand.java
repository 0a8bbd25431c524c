/* Stand-in for the chat SDK's login command ("login"): a successful reply marks ABKCPMqtt connected. */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.Map;

public class CBLoginCommand extends AbstractMsgCommand {

    public CBLoginCommand(Map<String, Object> loginInfo) {
        super(loginInfo);
    }

    @Override
    public String getCommandName() {
        return "login";
    }

    @Override
    public void handleResponse(ResponseData responseData) {
        super.handleResponse(responseData);
        ABKCPMqtt.connected = responseData != null && responseData.isSuccess();
    }
}
