/*
 * Singleton that blanks the userName field in login callback JSON, first by parsing into
 * LoginBackBean, else through a generic Map, and returns the rewritten JSON or an empty string.
 */
package com.pritatix.sdk.filter;

import com.google.gson.JsonSyntaxException;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

/**
 * 过滤非必要的数据
 *
 */
public class CommonFilter {
    private CommonFilter() {
    }

    /**
     * Lazy holder idiom: INSTANCE is created on first access of the nested class, and class
     * initialisation makes this thread-safe.
     */
    public static CommonFilter getInstanse() {
        return CommonFilterHodel.INSTANCE;
    }

    public String loginCallBackFilter(String loginJsonInfo) {
        try {
            LoginBackBean loginBackBean = JsonUtil.getInstance().fromJson(loginJsonInfo, LoginBackBean.class);
            if (loginBackBean != null) {
                loginBackBean.setUserName("");
                return JsonUtil.getInstance().toJson(loginBackBean);
            } else {
                Map<String, Object> loginMap = JsonUtil.getInstance().fromJson(loginJsonInfo, Map.class);
                if (loginMap != null && loginMap.containsKey("userName")) {
                    loginMap.put("userName", "");
                    return JsonUtil.getInstance().toJson(loginMap);
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Reached on malformed JSON, on null parse results, or on a Map lacking userName.
        return "";
    }

    private static class CommonFilterHodel {
        private static final CommonFilter INSTANCE = new CommonFilter();
    }

}
