/* Stand-in for the chat SDK's ChatMainFragment: a Fragment that keeps the chat's conversation lines and
 * whether its loading bar is shown; while attached it is the one ChatServiceActivity.getChatFragment() gives. */
package com.miraro.chatbot;

import android.app.Fragment;
import android.content.Context;

import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatMainFragment extends Fragment {
    private final List<String> conversationDataList = new ArrayList<String>();
    private boolean progressBarLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChatServiceActivity.setChatFragment(this);
    }

    @Override
    public void onDetach() {
        if (ChatServiceActivity.getChatFragment() == this) {
            ChatServiceActivity.setChatFragment(null);
        }
        super.onDetach();
    }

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
