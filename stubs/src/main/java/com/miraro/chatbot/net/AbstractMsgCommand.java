/* Stand-in for the chat SDK's AbstractMsgCommand: a command sent to the chat server — its name, its
 * parameters, and the reply it was handed. */
package com.miraro.chatbot.net;

import com.miraro.chatbot.core.mqtt.ResponseData;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMsgCommand {
    private final Map<String, Object> param;
    private ResponseData response;

    protected AbstractMsgCommand(Map<String, Object> param) {
        this.param = param != null ? param : new HashMap<String, Object>();
    }

    public abstract String getCommandName();

    public Map<String, Object> getParam() {
        return param;
    }

    public void handleResponse(ResponseData responseData) {
        response = responseData;
    }
}
