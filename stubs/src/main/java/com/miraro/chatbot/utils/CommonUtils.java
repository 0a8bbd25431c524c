/* Stand-in for the chat SDK's CommonUtils: the empty-string test. */
package com.miraro.chatbot.utils;

public class CommonUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
