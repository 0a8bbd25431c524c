/* Stand-in for the chat SDK's ChatMainActivity: an Activity that keeps the chat's conversation lines and
 * whether its loading bar is shown. */
package com.miraro.chatbot;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ChatMainActivity extends Activity {
    private final List<String> conversationDataList = new ArrayList<String>();
    private boolean progressBarLoading;

    public void clearConversationDataList() {
        conversationDataList.clear();
    }

    public void addConversationData(String line) {
        conversationDataList.add(line);
    }

    public void setShowProgressBarLoading() {
        progressBarLoading = true;
    }

    public void setHideProgressBarLoading() {
        progressBarLoading = false;
    }
}
