/* Stand-in for the chat SDK's logout command ("logout"): a reply marks ABKCPMqtt not connected. */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.Map;

public class CBLogoutCommand extends AbstractMsgCommand {

    public CBLogoutCommand(Map<String, Object> param) {
        super(param);
    }

    @Override
    public String getCommandName() {
        return "logout";
    }

    @Override
    public void handleResponse(ResponseData responseData) {
        super.handleResponse(responseData);
        ABKCPMqtt.connected = false;
    }
}
