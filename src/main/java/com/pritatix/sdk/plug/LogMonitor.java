/*
 * Sends a one-time activation record to the log-monitor endpoint when the plug is initialized,
 * retrying when the server reports failure. init reads the game code and channel from properties,
 * then doActivate checks a SharedPreferences flag: 0 means never tried, 1 means attempted, 2 means
 * finished, by success or by running out of retries. activateLog builds the payload with
 * getSDKParams, adds media and client version, serializes it with Gson and passes it to doReport,
 * which posts it from a shared thread pool. The retry counter TIMES_PUSH is static and reset by
 * every activateLog call.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.EncodeUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogMonitor extends PlugBase {
    /**
     * Created by the first doReport call with core size 0, max Integer.MAX_VALUE, 60-second idle
     * timeout and a SynchronousQueue, so each task is handed to an idle thread or a new one
     * instead of waiting in a queue.
     */
    private static ThreadPoolExecutor mExecutor;
    public static final String LOG_MONITOR_ACTIVATE =
        "/api/mg_log!addMgActivateLog.action";


    /**
     * Retries left, shared by all reports; starting at 3, a server that keeps failing sees four
     * posts, as the count goes 3 to 2, 1, 0 and then -1, where it stops.
     */
    private static int TIMES_PUSH = 3;
    private String mGame;
    private String mChannelNo;
    private String pritatixEnv;

    @Override
    public void init(Context context) {
        super.init(context);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        pritatixEnv = PropertiesUtil.getPropertiesValue("pritatixEnv");
        doActivate(context);
    }

    public void doActivate(Context context) {
        // The stored value is cast straight to int, so this key must always hold an Integer; 0 is
        // the default when it is absent.
        int isReported = (int) SharedPreferencesUtil.get(context, "activate_report_file",
            "activate_reported_type", 0);

        // Only state 2 stops reporting; state 1, left behind when an attempt never got a usable
        // reply, causes another report on the next init.
        if (isReported != 2) {

            SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 1);

            activateLog(context, mGame, mChannelNo);

        }
    }

    public void activateLog(Context context, String gameType, String channel) {
        // Resetting here gives each activation attempt a fresh budget of retries.
        TIMES_PUSH = 3;
        // gameType is passed as both the sign input and the gameCode argument, so the two carry
        // the same value.
        Map retMap = getSDKParams(context, gameType, gameType, channel);
        // getSDKParams returns null when any step throws; then nothing is sent and the flag stays
        // at 1.
        if (retMap == null) {
            return;
        }
        String media = PropertiesUtil.getPropertiesValue("media");
        // A null or empty media property falls back to the channelType property.
        media = (media == null || "".equals(media)) ? PropertiesUtil.getPropertiesValue(
            "channelType") : media;
        retMap.put("media", media);
        retMap.put("clientVer", ExceptionReportUtil.getAppVersionName(context));
        Gson gson = new Gson();
        String paramsJson = gson.toJson(retMap);
        doReport(context, SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ACTIVATE,
            paramsJson, gameType);
    }

    private static void doReport(final Context context,
        final String url,
        final String params,
        final String gameType) {
        if (null == mExecutor) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
        }
        // Every call, retries included, submits a new task to the same pool.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor param = " + params);
                // The body is a single form field, params, holding the JSON text.
                HttpUtils.asyncPost(url, "params=" + params, new Callable<String>() {

                    @Override
                    public void call(String result) {
                        // A blank reply or the network-error text ends the attempt without
                        // changing the flag or the retry count, so there is no retry and the flag
                        // remains 1 until the next init.
                        if (PreCheck.isAnyBlank(result) || result.contains("网络请求异常，请稍后重试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report result is null ! ");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success depends only on status being "success"; a reply without a
                            // status key throws JSONException, caught below with no retry and no
                            // flag change.
                            if ("success".equals(jsonObject.getString("status"))) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                                SharedPreferencesUtil.put(context, "activate_report_file",
                                    "activate_reported_type", 2);
                            } else {

                                // Any other status spends one retry; once the count drops below 0
                                // the flag is set to 2 anyway, so activation is not attempted
                                // again after the retries run out.
                                TIMES_PUSH--;
                                if (TIMES_PUSH < 0) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail "
                                        + jsonObject.getString("message"));
                                    SharedPreferencesUtil.put(context, "activate_report_file",
                                        "activate_reported_type", 2);
                                } else {
                                    //重新上报
                                    doReport(context, url, params, gameType);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the shared payload: a sign from MD5 of the game value, a fixed salt and the current
     * time; device fields encrypted with one key; and an extend map serialized as a string. Any
     * exception yields null.
     */
    private static Map getSDKParams(Context context,
        String gameType,
        String gameCode,
        String channel) {
        try {
            Map<String, Object> retMap = new HashMap<>();
            String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            // The sign uses the same time string sent as createDate, so the receiver can recompute
            // the hash from that field and the game value.
            String sign = MD5Util.getMD5(gameType + "YOUR_SIGN_SALT" + time);
            // gameType is always sent as the number 1, whatever the gameType argument holds.
            retMap.put("gameType", 1);
            retMap.put("gameCode", gameCode);
            retMap.put("sign", sign);
            retMap.put("createDate", time);
            retMap.put("channel", channel);
            retMap.put("osVer",
                EncodeUtil.aesEncrypt(PhoneUtil.getOsVersion(), "YOUR_AES_KEY"));
            retMap.put("terminInfo", EncodeUtil.aesEncrypt(PhoneUtil.getDeviceMODEL(),
                "YOUR_AES_KEY"));
            // Game code "wd" selects its own IMEI and MAC lookups; other codes use getImei, and
            // for MAC getLogmonitorMac when listed in NEW_MAC_GAMES, otherwise getMac.
            String imei = "wd".equals(gameCode) ? PhoneUtil.getWdImei(context)
                : PhoneUtil.getImei(context);
            retMap.put("imei", EncodeUtil.aesEncrypt(imei, "YOUR_AES_KEY"));
            String macAddress = "";
            if ("wd".equals(gameCode)) {
                macAddress = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
            } else {
                if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(gameCode)) {
                    macAddress = PhoneUtil.getLogmonitorMac();
                } else {
                    macAddress = PhoneUtil.getMac(context);
                }
            }
            retMap.put("mac",
                EncodeUtil.aesEncrypt(macAddress, "YOUR_AES_KEY"));
            Map extendMap = new HashMap();
            //拼接版本号
            StringBuffer buffer = new StringBuffer();
            // Each configured plug that is also in MONITOR_PLUGS adds name_version plus a
            // full-width comma, and the last comma is cut off; for example plugs a and b with
            // versions 1 and 2 give "a_1，b_2". With no match, no plug key is added.
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
            if (null != plugs) {
                for (String plug : plugs) {
                    if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
                        buffer.append(
                            plug + "_" + PropertiesUtil.getPropertiesValue(plug) + "，");
                    }
                }
                String bufferStr = buffer.toString();
                if (!TextUtils.isEmpty(bufferStr)) {
                    bufferStr = bufferStr.substring(0, bufferStr.length() - 1);
                    extendMap.put("plug", bufferStr);
                }
            }
            extendMap.put("oaid", EncodeUtil.aesEncrypt(
                SdkConfigManager.getInstanse().getOaid(), "YOUR_AES_KEY"));
            extendMap.put("encode", "1");
            extendMap.put("androidId", EncodeUtil.aesEncrypt(PhoneUtil.getAndroidId(context),
                "YOUR_AES_KEY"));
            // extend is sent as a JSON string nested inside the outer JSON, not as an object.
            retMap.put("extend", JsonUtil.getInstance().toJson(extendMap));
            return retMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
