/* Stand-in for the chat SDK's help screen (ChatServiceActivity): shows the user data and options it was
 * started with (see ELvaChatServiceSdk.showFAQs) as text and opens the chat connection (ABKCPMqtt) while it is
 * alive; meanwhile it is the chat activity that getChatActivity() gives. */
package com.miraro.chatbot.view;

import android.os.Bundle;
import android.widget.TextView;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.mqtt.ABKCPMqtt;

import java.util.Set;
import java.util.TreeSet;

/**
 * Shows the launch extras, sorted by key, as "key: value" lines in one TextView and exposes itself
 * through getChatActivity from onCreate until its own onDestroy; the chat connection opens on
 * create and closes on destroy.
 */
public class ChatServiceActivity extends ChatMainActivity {
    public static final String EXTRA_SHOW_TYPE = "showType";
    public static final String SHOW_FAQS = "faqs";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_SERVER_ID = "serverId";

    private static ChatMainActivity sChatActivity;
    private static ChatMainFragment sChatFragment;

    public static ChatMainActivity getChatActivity() {
        return sChatActivity;
    }

    public static ChatMainFragment getChatFragment() {
        return sChatFragment;
    }

    public static void setChatFragment(ChatMainFragment fragment) {
        sChatFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sChatActivity = this;
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = new TreeSet<String>(extras.keySet());
            for (String key : keys) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text.toString());
        setContentView(view);
        ABKCPMqtt.getInstance().connect(false);
    }

    @Override
    protected void onDestroy() {
        ABKCPMqtt.getInstance().disconnect();
        if (sChatActivity == this) {
            sChatActivity = null;
        }
        super.onDestroy();
    }
}
