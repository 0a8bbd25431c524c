/*
 * Connects the SDK's plug system to a customer-support chat service. init reads this plug's
 * config, starts the chat SDK, loads game properties, picks a platform label and registers for
 * login events. Login and logout callbacks keep a user id and display name, which start hands to
 * the chat SDK before opening its FAQ screen. init must run first so the platform and game labels
 * used in names are set.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * AIHelp接入
 */
public class Aihelp extends ToolPlug implements IOnLoginListener {

    private static final String NO_LOGIN = "-guest";

    private static final String GUEST = "-游客";

    private String mGameName;

    private String mPlatformName;

    private String mUserId = "";

    private String mUserName = "";

    private String mGame;


    @Override
    public void init(Context context) {
        Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("aihelp");

        // String.valueOf turns a missing key into the text "null" rather than failing.
        String appKey = String.valueOf(plugConfig.get("appKey"));
        String appId = String.valueOf(plugConfig.get("appId"));
        String domain = String.valueOf(plugConfig.get("domain"));

        try {
            // The context must be an Activity; a failed cast is caught below, so init still loads
            // the properties and platform label.
            ELvaChatServiceSdk.init((Activity) context, appKey, domain, appId);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AIHelp elva Initialization Done!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        PlugManager.getInstance().registerLoginListener(this);


        // The platform check wins over the channel number; only when the platform is not "jys" is
        // "310001" tested.
        if ("jys".equals(SdkConfigManager.getInstanse().getPlatform())) {
            mPlatformName = ResUtil.getString(context, "lt_platform_jys");
        } else if ("310001".equals(SdkConfigManager.getInstanse().getChannelNo())) {
            mPlatformName = ResUtil.getString(context, "lt_platform_ltoversea");
        } else {
            mPlatformName = ResUtil.getString(context, "lt_platform_pritatix");
        }
    }

    @Override
    public void onLogin(String extra) {
        setUserInfo(extra);
    }

    /**
     * @param extra 用户信息
     */
    private void setUserInfo(String extra) {
        try {
            // Example: platform label "P", game name "G", userId "42" and isGuest "1" give
            // "P-G-游客-42".
            JSONObject jsonObject = new JSONObject(extra);
            mUserId = jsonObject.getString("userId");
            mUserName = mPlatformName + "-" + mGameName;
            // If isGuest is absent, getString throws after mUserId and the partial name are
            // already set, and the catch only logs.
            if ("1".equals(jsonObject.getString("isGuest"))) {
                mUserName += GUEST;
            }
            mUserName += "-" + mUserId;
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据解析失败");
        }
    }

    @Override
    public void onLogout(String extra) {
        mUserName = "";
        mUserId = "";
    }

    @Override
    public void start(Context context, final Callable resultCallBack, String extra) {
        String gameName = ResUtil.getString(context, "app_name");
        if (StringUtil.isEmpty(mUserName)) {
            // The fallback name is stored in the field, so later calls reuse it until a login or
            // logout replaces it.
            mUserName = mPlatformName + "-" + mGameName + NO_LOGIN;
        }

        ELvaChatServiceSdk.setName(gameName);
        ELvaChatServiceSdk.setUserId(mUserId);
        ELvaChatServiceSdk.setUserName(mUserName);
        ELvaChatServiceSdk.setServerId("1");

        Map<String, Object> customData = new HashMap<>();
        customData.put("elva-custom-metadata", new HashMap<String, String>());
        customData.put("showContactButtonFlag", "1");

        // Only games "10001" and "12" open without the conversation flag.
        if (!"10001".equals(mGame) && !"12".equals(mGame)) {
            customData.put("showConversationFlag", "1");
        }

        ELvaChatServiceSdk.showFAQs(customData);
    }

}
