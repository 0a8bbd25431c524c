/* Stand-in for the chat SDK's ABJsonUtil: turns a command's parameters into the JSON text sent. */
package com.miraro.chatbot.utils;

import org.json.JSONObject;

import java.util.Map;

public class ABJsonUtil {
    public static String getGameInfoJson(Map<String, Object> param) {
        if (param == null) {
            return "{}";
        }
        return new JSONObject(param).toString();
    }
}
