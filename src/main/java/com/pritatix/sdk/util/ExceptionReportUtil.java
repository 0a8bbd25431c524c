/*
 * Sends client logs and monitoring events to remote HTTP endpoints on background threads. report
 * and saveLog post a raw string, cut to 1900 characters, to one of two fixed URLs.
 * makeEventReportAdLog builds an ad-log parameter map with device fields, and doReportAdLog posts
 * that map. eventLog turns a typed JSON event into a signed map through getSDKParams and hands it
 * to doReport, which reportTextPayFailLog also uses. All senders share one lazily created thread
 * pool and the static retry counter TIMES_PUSH; most failures are caught and logged or printed
 * instead of reaching the caller.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExceptionReportUtil {

    /**
     * 上报地址
     */
    public static final String REPORT_URL = "https://www.service.example/terrace/game_service!saveLog.action";

    public static final String EXCEPTION_REPORT_URL = "https://www.service.example/terrace/game_service!logGameDocking.action";

    /**
     * 线程池
     */
    private static ThreadPoolExecutor mExecutor;

    /**
     * 直接上报完整信息
     */
    public static synchronized void report(final String errorInfo) {
        // Lazy creation is guarded because every method that creates the pool is static
        // synchronized. With no core threads and a SynchronousQueue, each task goes straight to an
        // idle or new thread, and idle threads end after 60 seconds.
        if (null == mExecutor) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String param = errorInfo;
                    // Truncation happens before URL encoding, so the encoded body can still be
                    // longer than 1900 characters.
                    if (null != param && param.length() > 1900) {
                        param = param.substring(0, 1900);
                    }
                    // The text is sent as a single form field named params.
                    String content = String.format("params=%s", URLEncoder.encode(param, "utf-8"));

                    conn = (HttpURLConnection) new URL(EXCEPTION_REPORT_URL).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.getOutputStream().write(content.getBytes("utf-8"));
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();
                    // getResponseCode completes the request; any status other than 200 is only
                    // logged with the current time.
                    if (200 != conn.getResponseCode()) {
                        Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                    }
                } catch (Exception e) {
                    Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                } finally {
                    // Releases the connection on both success and failure.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 保存日志
     */
    public static synchronized void saveLog(final String errorInfo) {
        if (null == mExecutor) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Unlike report, the text is posted as-is, without the params= wrapper or URL
                    // encoding. A null errorInfo fails at getBytes and ends in the catch, so
                    // nothing is sent.
                    String content = errorInfo;
                    if (null != content && content.length() > 1900) {
                        content = content.substring(0, 1900);
                    }
                    conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.getOutputStream().write(content.getBytes("utf-8"));
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();
                    if (200 != conn.getResponseCode()) {
                        Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                    }
                } catch (Exception e) {
                    Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败，时间：" + new Date());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // Returns null if the package lookup throws.
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packinfo.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static final String LOG_MONITOR_KEY="YOUR_SIGN_SALT";
    public static final String LOG_MONITOR_ADLOG = "/ad_log/report";

    public static final String LOG_MONITOR_LOGIN = "/api/mg_log!addMgLoginLog.action";
    public static final String LOG_MONITOR_REGISTER = "/api/mg_log!addMgRegisterLog.action";
    public static final String LOG_MONITOR_ACTIVATE = "/api/mg_log!addMgActivateLog.action";
    public static final String LOG_MONITOR_CREATEROLE = "/api/mg_log!addMgCreateRoleLog.action";
    public static final String LOG_MONITOR_CHARGE = "/api/mg_log!addMgChargeLog.action";

    /**
     * Shared by doReport and doReportAdLog. Only eventLog resets it to 3, so an ad-log retry draws
     * on whatever count is left.
     */
    private static int TIMES_PUSH=3;//重试次数

    public static synchronized Map<String,Object> makeEventReportAdLog(Context context,String params){
        // Blank input returns null, and the caller gets no map to pass to doReportAdLog.
        if (PreCheck.isAnyBlank(params)){
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"广告变现日志上报--参数不能为空！！！");
            return null;
        }
        try{
            //载入渠道配置信息
            String gameCode = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            Gson gson = new Gson();
            // Gson turns the JSON object into a generic Map; an empty object yields size 0 and is
            // rejected below.
            Map paramMap = gson.fromJson(params, Map.class);
            if (paramMap == null || paramMap.size() < 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"广告变现日志上报--参数转化失败！！！");
                return null;
            }
            String mac = null;
            String imei = null;
            // Device identifiers depend on the game code: "wd" uses the Wi-Fi MAC and getWdImei,
            // games listed in NEW_MAC_GAMES use getLogmonitorMac, and all others use getMac.
            if("wd".equals(gameCode)){
                mac = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
                imei = PhoneUtil.getWdImei(context);
            }else{
                imei = PhoneUtil.getImei(context);
                if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(gameCode)) {
                    mac = PhoneUtil.getLogmonitorMac();
                }else{
                    mac = PhoneUtil.getMac(context);
                }
            }
            paramMap.put("gameCode", gameCode);
            paramMap.put("imei",imei);
            paramMap.put("mac",mac);
            paramMap.put("clientVer",getAppVersionName(context));
            paramMap.put("advertCode",PropertiesUtil.getPropertiesValue("media"));
            // Collects oaid, OS version and model into a separate map that is sent as one JSON
            // string under "extend".
            Map extendMap = new HashMap();
            extendMap.put("oaid",SdkConfigManager.getInstanse().getOaid());
            String version = PhoneUtil.getOsVersion();
            String terminInfo = PhoneUtil.getDeviceMODEL();
            extendMap.put("os_ver",version);
            extendMap.put("termin_info",terminInfo);
            // A non-string "error" value throws ClassCastException here, which the outer catch
            // turns into a null return.
            String oldError = (String) paramMap.get("error");
            if(!PreCheck.isAnyBlank(oldError)){
                try{
                    extendMap.put("error",URLEncoder.encode(oldError,"UTF-8"));
                }catch (Exception e){
                    extendMap.put("error","error编码异常：" + e.getMessage());
                }
                // The URL-encoded error is moved out of the top-level map and into extend.
                paramMap.remove("error");
            }
            paramMap.put("extend",gson.toJson(extendMap));
            return paramMap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized void doReportAdLog(final Map<String,Object> paramMap){
        if (null == mExecutor) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = HttpUtils.post(SdkConfigManager.getInstanse().getLogmonitorUrl()+LOG_MONITOR_ADLOG,paramMap);
                    // A blank response returns without retrying.
                    if(PreCheck.isAnyBlank(responseStr)){
                        return;
                    }
                    JSONObject resJson = new JSONObject(responseStr);
                    if("success".equals(resJson.getString("status"))){
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                    }else{
                        //3次重试
                        if(TIMES_PUSH--<1){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + resJson.getString("message"));
                            return;
                        }
                        // Retrying submits a new pool task immediately, with no delay between
                        // attempts.
                        doReportAdLog(paramMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 日志监控事件上报
     */
    public static synchronized void eventLog(final Activity activity, final boolean isEncode, final String type, String param, final String game, final String media) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"logMonitor 游戏param = " + param);

        // Restores the full retry budget for this event and for any retries still in flight.
        TIMES_PUSH=3;

        String url = "";
        Map paramMap = new HashMap();

        try{
            // param must be JSON and type must parse as an integer; otherwise the catch prints the
            // error and nothing is sent.
            JSONObject json = new JSONObject(param);
            int typeInt = Integer.parseInt(type);
            // Types 1 to 5 choose activate, register, create-role, login and charge. Any other
            // type leaves url empty and the map without base fields, and the request is then
            // posted to the bare monitor URL.
            switch (typeInt){
                case 1 :
                    url = LOG_MONITOR_ACTIVATE;
                    // Activation has no account, so the game code is used as the account name in
                    // the sign.
                    paramMap = getSDKParams(activity,isEncode,game,game,media);
                    break;
                case 2 :
                    url = LOG_MONITOR_REGISTER;
                    String accountName = json.optString("accountName");
                    paramMap = getSDKParams(activity,isEncode,accountName,game,media);
                    paramMap.put("accountName",accountName);
                    paramMap.put("accountId",json.optString("accountId"));
                    break;
                case 3 :
                    url = LOG_MONITOR_CREATEROLE;
                    String roleAccountName = json.optString("accountName");
                    paramMap = getSDKParams(activity,isEncode,roleAccountName,game,media);
                    paramMap.put("accountName",roleAccountName);
                    break;
                case 4 :
                    url = LOG_MONITOR_LOGIN;
                    String loginAccountName = json.optString("accountName");
                    paramMap = getSDKParams(activity,isEncode,loginAccountName,game,media);
                    paramMap.put("accountName",loginAccountName);
                    paramMap.put("loginMode",json.optInt("loginMode"));
                    paramMap.put("loginType",json.optInt("loginType"));
                    paramMap.put("newAccount",json.optInt("newAccount"));
                    paramMap.put("creditAccount",json.optInt("creditAccount"));
                    paramMap.put("timeUsed",json.optString("timeUsed"));
                    paramMap.put("diamondAmount",json.optInt("diamondAmount"));
                    paramMap.put("goldAmount",json.optInt("goldAmount"));
                    paramMap.put("physicalValue",json.optInt("physicalValue"));
                    paramMap.put("vipLevel",json.optInt("vipLevel"));
                    paramMap.put("lastLoginDate",json.optString("lastLoginDate"));
                    break;
                case 5 :
                    url = LOG_MONITOR_CHARGE;
                    String chargeAccountName = json.optString("accountName");
                    paramMap = getSDKParams(activity,isEncode,chargeAccountName,game,media);
                    paramMap.put("accountName",chargeAccountName);
                    paramMap.put("type",json.optInt("type"));
                    paramMap.put("moneyType",json.optInt("moneyType"));
                    paramMap.put("action",json.optString("action"));
                    paramMap.put("moneyChange",json.optInt("moneyChange"));
                    paramMap.put("moneyLeft",json.optInt("moneyLeft"));
                    paramMap.put("orderId",json.optString("orderId"));
                    paramMap.put("payChannel",json.optString("payChannel"));
                    paramMap.put("price",json.optString("price"));
                    break;
            }
            // Role and server fields are added for every type except activate and register;
            // create-role leaves out roleLevel.
            if(typeInt!=1&&typeInt!=2){
                paramMap.put("roleName",json.optString("roleName"));
                paramMap.put("roleId",json.optString("roleId"));
                if(typeInt!=3){
                    paramMap.put("roleLevel",json.optInt("roleLevel"));
                }
                paramMap.put("serverName",json.optString("serverName"));
                paramMap.put("serverId",json.optString("serverId"));
            }
            paramMap.put("extend",json.optString("extend"));
            Gson gson = new Gson();
            // An absent extend gives "" from optString, Gson returns null for it, and an empty map
            // replaces the null.
            Map<String,String> extendMap = gson.fromJson(json.optString("extend"), Map.class);
            extendMap = extendMap == null?new HashMap<String, String>():extendMap;
            String oaid = SdkConfigManager.getInstanse().getOaid();
            String androidId = PhoneUtil.getAndroidId(activity);
            // When encoding is on, oaid and androidId are AES-encrypted with LOGMONITOR_KEY and
            // encode is set to "1" to mark this.
            if(isEncode){
                extendMap.put("oaid", EncodeUtil.aesEncrypt(oaid, EncodeUtil.LOGMONITOR_KEY));
                extendMap.put("androidId", EncodeUtil.aesEncrypt(androidId, EncodeUtil.LOGMONITOR_KEY));
                extendMap.put("encode","1");
            }else{
                extendMap.put("oaid", oaid);
                extendMap.put("androidId", androidId);
            }
            // Overwrites the raw extend string set above with the merged JSON.
            paramMap.put("extend", JsonUtil.getInstance().toJson(extendMap));
            String paramStr = gson.toJson(paramMap);
            doReport(activity,SdkConfigManager.getInstanse().getLogmonitorUrl() + url,paramStr,game,typeInt);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void doReport(final Activity activity,final String url, final String param, final String game, final int type){
        if (null == mExecutor) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole map is sent as JSON inside a single URL-encoded params field.
                    String responseStr = HttpUtil.httpPost(url,"params=" + URLEncoder.encode(param, "utf-8"),5000);
                    JSONObject resJson = new JSONObject(responseStr);
                    if("success".equals(resJson.getString("status"))){
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                    }else{
                        //3次重试
                        if(TIMES_PUSH--<1){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + resJson.getString("message"));
                            return;
                        }
                        // Retries with the same arguments and shares the TIMES_PUSH budget
                        // described for doReportAdLog.
                        doReport(activity,url,param,game,type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置基础参数
     */
    private static Map getSDKParams(Activity activity,boolean isEncode,String accountName,String gameCode,String channelType) {
        Map paramMap = new HashMap();
        // The same timestamp string goes into the sign and into createDate, so the two always
        // match for one request.
        String timeStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        // The sign is the MD5 of account name, LOG_MONITOR_KEY and timestamp joined in that order.
        String sign = MD5Util.getMD5(accountName + LOG_MONITOR_KEY + timeStr);
        paramMap.put("gameType", 1);
        paramMap.put("gameCode", gameCode);
        paramMap.put("sign", sign);
        paramMap.put("createDate", timeStr);
        paramMap.put("channel", channelType);
        paramMap.put("clientVer", getAppVersionName(activity));
        String media = PropertiesUtil.getPropertiesValue("media");
        // Falls back to the channelType property when media is null or empty.
        paramMap.put("media",media == null || "".equals(media)?PropertiesUtil.getPropertiesValue("channelType"):media);
        String androidVersion = PhoneUtil.getOsVersion();
        String deviceName = PhoneUtil.getDeviceMODEL();
        String macValue="";
        String imeiValue="";
        if("wd".equals(gameCode)){
            macValue=PhoneUtil.getLocalMacAddressFromWifiInfo(activity);
            imeiValue=PhoneUtil.getWdImei(activity);
        }else{
            imeiValue=PhoneUtil.getImei(activity);
            if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(gameCode)) {
                macValue = PhoneUtil.getLogmonitorMac();
            } else {
                macValue = PhoneUtil.getMac(activity);
            }
        }
        // Encoding covers only the OS version, model, IMEI and MAC; the other fields stay plain.
        if(isEncode){
            paramMap.put("osVer", EncodeUtil.aesEncrypt(androidVersion, EncodeUtil.LOGMONITOR_KEY));
            paramMap.put("terminInfo", EncodeUtil.aesEncrypt(deviceName, EncodeUtil.LOGMONITOR_KEY));
            paramMap.put("imei", EncodeUtil.aesEncrypt(imeiValue, EncodeUtil.LOGMONITOR_KEY));
            paramMap.put("mac", EncodeUtil.aesEncrypt(macValue, EncodeUtil.LOGMONITOR_KEY));
        }else{
            paramMap.put("osVer", androidVersion);
            paramMap.put("terminInfo", deviceName);
            paramMap.put("imei", imeiValue);
            paramMap.put("mac", macValue);
        }
        return paramMap;
    }

    /**
     * 上报SDK充值失败日志
     */
    public static synchronized void reportTextPayFailLog(final Activity activity,final String macValue,final String imeiValue) {
        Map paramMap = new HashMap();
        String gameCode = "EvolandSDK";
        String timeStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        String sign = MD5Util.getMD5(gameCode + LOG_MONITOR_KEY + timeStr);
        paramMap.put("gameType", 1);
        paramMap.put("gameCode", gameCode);
        paramMap.put("sign", sign);
        paramMap.put("createDate", timeStr);
        paramMap.put("channel", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        paramMap.put("imeiValue", PhoneUtil.getImei(activity));
        paramMap.put("imei", imeiValue);
        paramMap.put("mac", macValue);
        paramMap.put("error", "sdk充值失败");

        String paramStr = new Gson().toJson(paramMap);
        // Type 0 is passed through to doReport.
        doReport(activity,SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/sdk_log!addScreenLog.action",paramStr,gameCode,0);
    }
}
