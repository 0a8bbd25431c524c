/* Stand-in for the chat SDK's logger: Log.o().out1(text) writes to android.util.Log under the tag "Elva". */
package com.miraro.chatbot.utils;

public class Log {
    private static final String TAG = "Elva";
    private static final Log INSTANCE = new Log();

    public static Log o() {
        return INSTANCE;
    }

    public void out1(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
