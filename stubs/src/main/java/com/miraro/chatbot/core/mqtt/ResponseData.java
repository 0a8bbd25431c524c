/* Stand-in for the chat SDK's ResponseData: one reply or push from the chat server — its command, result
 * code, message and JSON body. */
package com.miraro.chatbot.core.mqtt;

public class ResponseData {
    public static final int CODE_OK = 0;

    private final String cmd;
    private final int code;
    private final String message;
    private final String json;

    public ResponseData(String cmd, int code, String message, String json) {
        this.cmd = cmd;
        this.code = code;
        this.message = message;
        this.json = json;
    }

    public boolean isSuccess() {
        return code == CODE_OK;
    }

    public String getMessage() {
        return message;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return cmd + " " + code + " " + message + " " + json;
    }
}
