/* Stand-in for the chat SDK's ElvaData: the user's language, taken from the activity given to
 * ELvaChatServiceSdk.init (else the default locale). */
package com.miraro.chatbot.data;

import java.util.Locale;

public class ElvaData {
    private static final ElvaData INSTANCE = new ElvaData();

    private String userLanguage;

    public static ElvaData getInstance() {
        return INSTANCE;
    }

    public String getUserLanguage() {
        if (userLanguage == null || userLanguage.length() == 0) {
            return Locale.getDefault().getLanguage();
        }
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }
}
