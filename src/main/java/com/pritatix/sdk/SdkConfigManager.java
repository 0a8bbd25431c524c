/*
 * Loads, verifies and holds the SDK's configuration, and keeps the privacy-consent records and the
 * reports that go with them. initConfig runs on a worker thread and works in three steps. It first
 * gets a local config, from a saved response file or else from a DES-encrypted property. It then
 * tries up to three HTTP fetches, accepting a response only when the MD5 of its payload plus a
 * fixed suffix equals the token it carries. Whichever config is applied is flattened by
 * parseSdkConfig into URL fields and five synchronized name-to-value maps, which the getters read.
 * Consent is stored both as shared-preference flags and as per-game encrypted files of
 * comma-separated channel-plus-date entries. The two report methods post to the log-monitor URL,
 * which only setLogmonitorUrl assigns in this class.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton: the initConfig worker thread writes its fields, and setters and getters
 * on any thread write and read them.
 */
public class SdkConfigManager {
    /**
     * Values passed to the initConfig callback: SUCCESS once a local or fetched config has been
     * applied, INVALID when no local config can be built, in which case nothing is fetched.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_INVALID = 2;
    public static final String LOCAL_PERMISSIONS_KEY = "local_permissions_key";

    /**
     * Holder idiom: INSTANCE is created the first time getInstanse touches this class, and JVM
     * class initialization makes that creation happen once.
     */
    private static class SdkConfigManagerHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    /**
     * Serves two roles: the per-request timeout of the first fetch, and the elapsed-time budget in
     * milliseconds after which initConfig falls back to the local config.
     */
    public final static int TIMEOUT_DEFAULT=3000;
    /**
     * Raw, still-encrypted server response saved under filesDir/pritatixSdk; getLocalSdkConfig
     * re-verifies it with the same token check on the next start.
     */
    public final static String SDKCONFIG_SAVE_FILE="sdkconfig.txt";

    /**
     * Fallback config from the saved file or the built-in property; its token is also compared
     * with a fetched config's token to decide whether to overwrite the saved file.
     */
    private SdkConfig mLocalSdkConfig;
    private String payUrl;
    private String loginUrl;
    private String accountUrl;
    private String kernelUrl;
    private String logmonitorUrl;
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    private String recordBattery;
    private String checkSim;
    private String mPlatform;
    private String mApkSign;
    /**
     * Stays an empty string until setMoaid is called.
     */
    private String mOaid="";
    private int mOaidCode;
    /**
     * Map handed to ApkUtil.getInstallApp by reportAppInfo; while it is null or empty,
     * reportAppInfo does nothing.
     */
    private Map<String,String> appInfo;

    /**
     * These three values are read once, when the singleton is built; the game code is used in the
     * config URL path, as the property key of the built-in config, and in the app-report
     * signature.
     */
    private String mGame = PropertiesUtil.getPropertiesValue("game"); // 游戏简称
    private String mChannelNo = PropertiesUtil.getPropertiesValue("channelType"); // 渠道号，对应配置channelType
    private String mMedia = PropertiesUtil.getPropertiesValue("media");


    // 后台拉取配置的线程写入，UI线程读取
    private Map<String,String> mUrlApiMap=Collections.synchronizedMap(new HashMap<String,String>());
    /**
     * Each map holds a name and a raw string value; the channel, plug and pay values are JSON text
     * that is parsed again on every get. parseSdkConfig only adds or overwrites entries, so names
     * from an earlier config stay after a later one is applied.
     */
    private Map<String,String> mPlugConfigMap=Collections.synchronizedMap(new HashMap<String,String>());
    private Map<String,String> mChannelConfigMap=Collections.synchronizedMap(new HashMap<String,String>());
    private Map<String,String> mPayConfigMap=Collections.synchronizedMap(new HashMap<String,String>());
    private Map<String,String> mValueConfigMap=Collections.synchronizedMap(new HashMap<String,String>());

    /**
     * Filled lazily by getPrivacyPermissionMap from permissions.json.
     */
    public Map<String, PrivacyPermissionBean> mPrivacyPermission;

    public static SdkConfigManager getInstanse(){
        return SdkConfigManagerHolder.INSTANCE;
    }

    private SdkConfigManager() {
    }

    //异步拉取sdkconfig，失败或超时则使用本地配置
    public void initConfig(final Context context, final Callable<Integer> callback){
        // All work, including the callback, runs on this new thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reuses the config if loadLocalSdkConfig already ran, so the files are not read
                // twice.
                if (mLocalSdkConfig == null) {
                    mLocalSdkConfig = getLocalSdkConfig(context);
                }
                // Without a local fallback, the remote fetch is never attempted.
                if (mLocalSdkConfig == null) {
                    if (callback != null) {
                        callback.call(STATUS_INVALID);
                    }
                    return;
                }
                // The request path is base/game/version; for example, game "abc" with property
                // abc_version "12" gives base + "/abc/12".
                String version = PropertiesUtil.getPropertiesValue(mGame + "_version");
                String url = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
                if (TextUtils.isEmpty(url)) {
                    url = "https://config.gamesdk.example";
                }
                StringBuffer sb = new StringBuffer();
                sb.append(url).append("/").append(mGame).append("/").append(version);

                String data = "";
                SdkConfig sdkConfig = null;
                long startTime = new Date().getTime();
                boolean isTimeout = false;
                int timeout = TIMEOUT_DEFAULT;

                // The callback fires once with STATUS_SUCCESS on this path. It fires either when
                // the local config is applied after failures or when a fetch succeeds first. If a
                // fetch succeeds after the local config was applied, the fetched values replace
                // the local ones silently.
                for (int i=0; i < 3; i ++){
                    data = HttpUtil.httpGet(sb.toString(),timeout);
                    sdkConfig = verifyAndGetConifg(data);
                    if (sdkConfig == null){
                        if (!isTimeout){
                            // The local config is applied at the latest on the third failure, or
                            // earlier once 3000 ms have passed since the first request began. For
                            // example, if the first attempt fails after 3.2 s, the local config is
                            // applied at once. The second attempt then runs with its timeout
                            // raised to 4000 and the third with the same 4000, since the raise
                            // happens only while i is below 2.
                            if (i == 2 || new Date().getTime() - startTime >= TIMEOUT_DEFAULT){
                                //超过3秒 使用本地配置表
                                isTimeout = true;
                                SdkConfigManager.this.parseSdkConfig(SdkConfigManager.this.mLocalSdkConfig);
                                //回调本地配置成功。
                                if (callback != null) {
                                    callback.call(STATUS_SUCCESS);
                                }
                            }
                        }else if (i<2){
                            //已使用本地配置，延长后续请求的超时时间
                            timeout = timeout + 1000;
                        }
                    }else {
                        //回调网络配置成功。
                        SdkConfigManager.this.parseSdkConfig(sdkConfig);
                        // isTimeout true means the callback already reported the local config, so
                        // it is not called a second time.
                        if (!isTimeout && callback != null) {
                            callback.call(STATUS_SUCCESS);
                        }
                        break;
                    }
                }
                //与本地比,用新的判断
                if (sdkConfig != null) {
                    // The raw response is saved only when its token differs from the local one,
                    // that is, when the signed payload has changed. getToken is non-null here
                    // because verifyAndGetConifg set it from the response.
                    if (!sdkConfig.getToken().equals(mLocalSdkConfig.getToken())){
                        String filePath = context.getFilesDir().getPath() + "/pritatixSdk";
                        try {
                            // A failed save is only printed; the fetched config stays in use for
                            // this run.
                            FileUtil.saveData(data, filePath, SDKCONFIG_SAVE_FILE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only when a local config exists; on the STATUS_INVALID return,
                // getApkSign keeps returning null, and otherwise it returns null until this thread
                // finishes.
                mApkSign = ApkUtil.getApkFileSign(context);
            }
        }).start();
    }

    /**
     * 验证数据
     */
    private SdkConfig verifyAndGetConifg(String data){
        // Returns null unless every check passes. The data must be JSON with both "token" and
        // "SdkConfig" fields. The MD5 of the SdkConfig string plus a fixed suffix must equal the
        // token. The DES decryption and the Gson parse must then both succeed. The returned config
        // carries the token for later comparison.
        SdkConfig sdkConfig=null;
        Map<String,Object> map;

        // A response containing this error text is rejected before any JSON parsing.
        if (data != null && !data.contains("网络请求异常，请稍后重试")) {//校验
            map = JsonUtil.fromJson(data);
            if (map != null && map.get("token") != null && map.get("SdkConfig") != null) {
                String verify = map.get("token").toString();
                String sdkConfigStr = map.get("SdkConfig").toString();
                // The signature covers the still-encrypted string, so a tampered or corrupt
                // payload is rejected before decryption is tried.
                String verifyMd5 = MD5Util.getMD5(sdkConfigStr + "YOUR_CONFIG_SIGN_SALT"); // 校验握手数据是否正确
                if (verifyMd5 != null && verifyMd5.equals(verify)) {
                    String deStr = DesUtil.decrypt(sdkConfigStr, "YOUR_CONFIG_DES_KEY");
                    if (deStr != null) {
                        try {
                            // A Gson parse error is only printed and leaves sdkConfig null, so the
                            // method returns null.
                            sdkConfig = JsonUtil.getInstance().fromJson(deStr, SdkConfig.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sdkConfig!=null){
                            sdkConfig.setToken(verify);
                        }
                    }
                }
            }
        }

        return sdkConfig;
    }

    /**
     * 读取本地配置
     */
    private SdkConfig getLocalSdkConfig(Context context){
        // The saved response file comes first and must pass the same verification as a network
        // response. If it is missing, unreadable or fails the check, the encrypted config stored
        // in the property named by the game code is used instead.
        String filePath = context.getFilesDir().getPath() + "/pritatixSdk";
        SdkConfig sdkConfig=null;
        //优先读取本地存储SDKconfig
        try {
            String localData = FileUtil.loadData(filePath, SDKCONFIG_SAVE_FILE);
            sdkConfig = verifyAndGetConifg(localData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //读取编译SDKconfig
        if (sdkConfig == null){
            //获取配置文件
            String config = PropertiesUtil.getPropertiesValue(mGame);
            // The built-in config carries no token, so one is computed as MD5 of the encrypted
            // text plus the same suffix. A fetched copy of the identical payload then has the same
            // token and is not saved again.
            String deStr = DesUtil.decrypt(config, "YOUR_CONFIG_DES_KEY");
            if (deStr != null) {
                try {
                    sdkConfig = JsonUtil.getInstance().fromJson(deStr, SdkConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sdkConfig!=null){
                    sdkConfig.setToken(MD5Util.getMD5(config + "YOUR_CONFIG_SIGN_SALT"));
                }
            }
        }
        return sdkConfig;
    }

    /**
     * 解析
     */
    private void parseSdkConfig(SdkConfig sdkConfig){
        // sdkConfig must be non-null. The scalar URL and flag fields are replaced outright, even
        // by null, while list entries are merged into the maps; a duplicate name later in a list
        // overwrites the earlier value. logmonitorUrl is not set here.
        payUrl = sdkConfig.getPayUrl();
        loginUrl = sdkConfig.getLoginUrl();
        accountUrl = sdkConfig.getAccountUrl();
        kernelUrl = sdkConfig.getKernelUrl();
        logUrl = sdkConfig.getLogUrl();
        helpUrl = sdkConfig.getHelpUrl();
        bbsUrl = sdkConfig.getBbsUrl();
        recordBattery = sdkConfig.getRecordBattery();
        checkSim = sdkConfig.getCheckSim();

        if (sdkConfig.getUrlApis()!=null){
            for (SdkConfig.Config urlConfig : sdkConfig.getUrlApis()) {mUrlApiMap.put(urlConfig.getName(),urlConfig.getValue());}
        }
        if (sdkConfig.getChannels()!=null){
            for (SdkConfig.Config channel : sdkConfig.getChannels()) {mChannelConfigMap.put(channel.getName(),channel.getValue());}
        }
        if (sdkConfig.getPlugs()!=null){
            for (SdkConfig.Config plug : sdkConfig.getPlugs()) {mPlugConfigMap.put(plug.getName(),plug.getValue());}
        }
        if (sdkConfig.getPayWays()!=null){
            for (SdkConfig.Config pay : sdkConfig.getPayWays()) {mPayConfigMap.put(pay.getName(),pay.getValue());}
        }
        if (sdkConfig.getResValues()!=null){
            for (SdkConfig.Config config : sdkConfig.getResValues()) {mValueConfigMap.put(config.getName(),config.getValue());}
        }

    }

    /**
     * Synchronous alternative to initConfig that applies only the local config on the calling
     * thread; if it runs first, initConfig reuses the loaded config.
     */
    public void loadLocalSdkConfig(Context context) {
        mLocalSdkConfig = getLocalSdkConfig(context);
        if (mLocalSdkConfig != null) {
            parseSdkConfig(mLocalSdkConfig);
        }
    }

    public String getUrlApi(String key){
        return mUrlApiMap.get(key);
    }

    /**
     * A later parseSdkConfig with an entry of the same name overwrites this value.
     */
    public void setUrlApi(String key,String value){
        mUrlApiMap.put(key,value);
    }

    /**
     * A non-empty config value wins; a missing or empty one falls back to the Android string
     * resource named by the key, through ResUtil.
     */
    public String getResValue(Context context,String key){
        if (!TextUtils.isEmpty(mValueConfigMap.get(key))) {
            return mValueConfigMap.get(key);
        }else {
            return ResUtil.getString(context, key);
        }
    }

    /**
     * Never returns null: a missing key or unparsable JSON is logged and yields a new empty map,
     * so callers can read keys without a null check.
     */
    public Map<String,Object> getChannelConfig(String key){
        Map<String,Object> map= JsonUtil.fromJson(mChannelConfigMap.get(key));
        if (map==null){
                BaseUtil.logDebugMsg(ConstantUtil.TAG, key+"渠道获取配置参数失败");
            map=new HashMap<>();
        }
        return map;
    }

    /**
     * Same contract as getChannelConfig, applied to the plug entries.
     */
    public Map<String,Object> getPlugConfig(String key){
        Map<String,Object> map= JsonUtil.fromJson(mPlugConfigMap.get(key));
        if (map==null){
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置"+key);
                map=new HashMap<>();
        }
        return map;
    }

    /**
     * Same contract as getChannelConfig, applied to the pay-way entries.
     */
    public Map<String,Object> getPayConfig(String key){
        Map<String,Object> map= JsonUtil.fromJson(mPayConfigMap.get(key));
        if (map==null){
                BaseUtil.logDebugMsg(ConstantUtil.TAG, key+"支付方式获取配置参数失败");
            map=new HashMap<>();
        }
        return map;
    }

    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getGame() {
        return mGame;
    }

    /** 获取渠道号 */
    public String getChannelNo() {
        return mChannelNo;
    }

    public String getMedia() {
        return mMedia;
    }

    public void setPlatform(String platform){
        mPlatform = platform;
    }

    public String getPlatform(){
        return mPlatform;
    }

    public String getApkSign(){
        return mApkSign;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setMoaid(String oaid){
        mOaid = oaid;
    }

    public int getOaidCode(){
        return mOaidCode;
    }

    public void setOaidCode(int oaidCode){
        mOaidCode = oaidCode;
    }

    /**判断隐私政策是否已经存在 */
    public boolean isPrivacyPolicyExist(Activity activity, String fileName, String key) {
        // Missing keys read as false; the cast expects the stored value to be a Boolean.
        return (boolean) SharedPreferencesUtil.get(activity, fileName, key, false);
    }

    /**判断隐私政策是否已经存在 */
    public boolean isPrivacyPolicyExist(Activity activity) {
        // Reads a fixed entry through the helper's three-argument overload with default false;
        // addAgreePrivacyPolicy writes only to an explicit file and key.
        return (boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_23", false);
    }

    /** 添加协议同意记录 */
    public void addAgreePrivacyPolicy(Activity activity, String fileName, String key) {
        SharedPreferencesUtil.put(activity, fileName, key, true);
    }

    /**
     * After removal, isPrivacyPolicyExist with the same file and key falls back to its default of
     * false.
     */
    public void cancelPrivacyPolicy(Activity activity, String fileName, String key) {
        try {
            SharedPreferencesUtil.remove(activity, fileName, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐私协议增加本地判断是否曾经做过首报,有则视为已上报
     * @param type 协议类型
     */
    public boolean isPrivacyPolicyReport(String type) {
        // The record file is named game + "_" + type, for example "abc_privacy".
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelId = PropertiesUtil.getPropertiesValue("channelType");
        String filename = game + "_" + type;

        boolean isReported = false;
        try {
            // 读取本地加密的记录
            String reportStr = FileUtil.loadPritatixData(filename);
            // An empty or missing record means not reported, and the file is left in place.
            if (TextUtils.isEmpty(reportStr)) {
                return false;
            }

            String deReportStr = DesUtil.decrypt(reportStr, "YOUR_RECORD_DES_KEY");
            // Content that cannot be decrypted is deleted so later calls start fresh.
            if (TextUtils.isEmpty(deReportStr)) {
                FileUtil.deletePritatixFile(filename);
                return false;
            }

            // An entry matches when it starts with the current channel and is exactly 10
            // characters longer. For example, channel "1001" plus a yyyy-MM-dd date gives a
            // 14-character entry. The stored date itself is not compared with today here.
            String[] splitStrArr = deReportStr.split(",");
            for (String itemStr : splitStrArr) {
                if (itemStr.startsWith(channelId) && itemStr.length() == channelId.length() + 10) { // 渠道号 + yyyy-MM-dd
                    isReported = true;
                    break;
                }
            }
        } catch (Exception e) {
            // 解析失败就删掉原文件吧
            FileUtil.deletePritatixFile(filename);
            // Any exception while reading or parsing also removes the file and reports false.
            return false;
        }
        return isReported;
    }

    /**
     * Appends one entry, the channel number followed by a date two years ahead, to the decrypted
     * list for this game and type. If the old file is empty or cannot be decrypted, the file is
     * replaced by the new entry alone. An existing entry for the same channel is not checked for,
     * so a repeat call adds another one.
     */
    public void addAgreePrivacyPolicyRecord(String type) {
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelId = PropertiesUtil.getPropertiesValue("channelType");
        String filename = game + "_" + type;

        Calendar calendar = new GregorianCalendar();
        Date date = new Date();
        calendar.setTime(date);
        //当前时间的年份数字+2
        calendar.add(Calendar.YEAR, 2);
        date = calendar.getTime();
        // The yyyy-MM-dd form is always 10 characters, which is the length that
        // isPrivacyPolicyReport and cancelPrivacyPolicyRecord add to the channel length when
        // matching.
        String dateStr = DateUtil.getTimeFormat(date, "yyyy-MM-dd");

        String memo = channelId
                + dateStr;

        try {
            // 加密一下再存入本地
            String reportStr = FileUtil.loadPritatixData(filename);
            String deReportStr = null;
            if (!TextUtils.isEmpty(reportStr)) {
                deReportStr = DesUtil.decrypt(reportStr, "YOUR_RECORD_DES_KEY");
            }
            String saveStr = null;
            if (!TextUtils.isEmpty(deReportStr)) {
                // For example, existing "1001<date>" plus channel "2002" gives
                // "1001<date>,2002<date>", which is then re-encrypted and written back whole.
                saveStr = deReportStr + "," + memo;
            } else {
                saveStr = memo;
            }
            FileUtil.savePritatixData(DesUtil.encrypt(saveStr, "YOUR_RECORD_DES_KEY"), filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry that matches the current channel and rewrites the encrypted file; if
     * no entry matches, the file is left unchanged.
     */
    public void cancelPrivacyPolicyRecord(String type) {
        String game = PropertiesUtil.getPropertiesValue("game");
        String channelId = PropertiesUtil.getPropertiesValue("channelType");
        String filename = game + "_" + type;

        try {
            String reportStr = FileUtil.loadPritatixData(filename);
            if (TextUtils.isEmpty(reportStr)) {
                return;
            }

            String deReportStr = DesUtil.decrypt(reportStr, "YOUR_RECORD_DES_KEY");
            // Undecryptable content is deleted, as in isPrivacyPolicyReport.
            if (TextUtils.isEmpty(deReportStr)) {
                FileUtil.deletePritatixFile(filename);
                return;
            }

            String[] splitStrArr = deReportStr.split(",");
            for (int i = 0; i < splitStrArr.length; i++) {
                String itemStr = splitStrArr[i];
                if (itemStr.startsWith(channelId) && itemStr.length() == channelId.length() + 10) { // 渠道号 + yyyy-MM-dd
                    String saveStr = null;
                    if (i == 0) {
                        // For the first entry the text is removed and the comma it leaves behind
                        // is dropped; for example, "A,B" becomes ",B" and then "B". For a single
                        // entry the result is an empty string.
                        saveStr = deReportStr.replace(splitStrArr[i], "");
                        if (splitStrArr.length > 1) {
                            saveStr = saveStr.substring(1);
                        }
                    } else {
                        // Later entries are removed together with their leading comma, so "A,B,C"
                        // with B matching becomes "A,C".
                        saveStr = deReportStr.replace("," + splitStrArr[i], "");
                    }
                    FileUtil.savePritatixData(DesUtil.encrypt(saveStr, "YOUR_RECORD_DES_KEY"), filename);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userBean must be non-null. node is "2" for confirm and "1" otherwise, extInfo is nested as a
     * JSON string inside params, and the whole params object is sent as the single form field
     * "params".
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isConfirm, String click, String type, final Callable callable) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", mChannelNo);
        params.put("account", userBean.getSid());
        params.put("gameCode", SdkConfigManager.getInstanse().getGame());
        params.put("node", isConfirm ? "2" : "1"); // 对应客户端打点含义

        Map<String, Object> extInfo = new HashMap<String, Object>();
// 自定义必填
        extInfo.put("click", click);
        extInfo.put("type", type);
        params.put("extInfo", JsonUtil.getInstance().toJson(extInfo));

        String currentTimeStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime", currentTimeStr);

        String version = "1.0";
        params.put("version", version);
// 签名 md5(updateTime + key)
        String sign = MD5Util.getMD5(currentTimeStr + "YOUR_REPORT_SIGN_KEY");
        params.put("sign", sign);

        String requestParams = String.format("params=%s", JsonUtil.getInstance().toJson(params));
        String url = SdkConfigManager.getInstanse().getLogmonitorUrl()
                + "/api/log_report!gdprAgreeLog.action";

        // A blank response is logged and the callable is not called. Any parsed response calls
        // callable with null whether or not the status is "success", but a parse exception skips
        // it.
        HttpUtils.asyncPost(url, requestParams, new Callable<String>() {
            @Override
            public void call(String responseString) {

                if (PreCheck.isAnyBlank(responseString)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    return;
                }

                try {
                    BaseBean baseBean = JsonUtil.getInstance().fromJson(responseString, BaseBean.class);
                    if (baseBean != null && "success".equals(baseBean.getStatus())) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    }

                    if (callable != null) {
                        callable.call(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports only when appInfo is set, ApkUtil.getInstallApp returns a non-blank package string,
     * and that string differs from the one last recorded for this account's sid. Repeated calls
     * with the same result therefore send nothing once a report has succeeded.
     */
    public void reportAppInfo(Activity activity, UserBean userBean){
        try {
            Map<String, String> appMap = SdkConfigManager.getInstanse().getAppInfo();
            if (appMap==null || appMap.isEmpty()) {
                return;
            }

            String packageNo = ApkUtil.getInstallApp(activity, appMap);
            if (PreCheck.isAnyBlank(packageNo)) {
                return;
            }

            // 账户id唯一性判断、内容唯一性判断
            String sid = userBean.getSid();

            String localAppInfo = String.valueOf(SharedPreferencesUtil.get(activity, "violation_app_info_file", sid, ""));
            if (PreCheck.isAnyBlank(localAppInfo) || !localAppInfo.equals(packageNo)) {

                String version = PropertiesUtil.getPropertiesValue("sdkVersionName");
                DisplayMetrics dm = new DisplayMetrics();
                //获取屏幕分辨率
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Width by height in pixels, for example 1080 wide and 2340 high gives
                // "1080x2340".
                String screenDpi = new StringBuilder(dm.widthPixels + "").append("x").append(dm.heightPixels).toString();

                String timeStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");

                String md5String = mGame + packageNo + sid + timeStr + "YOUR_APP_CHECK_SIGN_KEY";
                // The signature is the lowercase MD5 of the game, package string, sid, check time
                // and a fixed key, joined in that order.
                String sign = MD5Util.getMD5(md5String).toLowerCase();

                Map<String, String> cpMap = new HashMap<>();
// 渠道包唯一
                cpMap.put("packageNo", packageNo);
// 游戏名
                cpMap.put("gameCode", mGame);
// 渠道名唯一
                cpMap.put("channelNo", mChannelNo);
                cpMap.put("sid", sid);
// 检测当前时间
                cpMap.put("checkTime", timeStr);
// 客户端版本号
                cpMap.put("gameVersion", ExceptionReportUtil.getAppVersionName(activity));
// 当前SDK版本
                cpMap.put("sdkVersion", version);
// 系统版本
                cpMap.put("osVersion", PhoneUtil.getOsVersion());
// 当前SDK版本
                cpMap.put("sdkVersion", version);
// 分辨率
                cpMap.put("screenDpi", screenDpi);
                cpMap.put("sign", sign);

                // The record is not written here; doReportAppInfo stores it only after a
                // successful response.
                doReportAppInfo(activity, SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/plugin_check_log!report.action", cpMap, sid, packageNo);
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性应用列表异常");
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that only issues the asynchronous post. The preference record keyed by
     * userId is written only when the response JSON has status "success". A failed or unparsable
     * response leaves the old record, so the next reportAppInfo call reports again.
     */
    private void doReportAppInfo(final Activity activity, final String url, final Map params, final String userId, final String newReportApps) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpUtils.asyncPost(url, params, new Callable<String>() {
                    @Override
                    public void call(String responseString) {
                        if (PreCheck.isAnyBlank(responseString)
                                || responseString.contains("网络请求异常，请稍后重试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息失败");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // A response without a "status" field throws JSONException, which is
                            // caught and logged below.
                            String status = jsonObject.getString("status");
                            if ("success".equals(status)) { // 上报成功记录
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息成功");
                                // Stores the exact string that reportAppInfo compares against for
                                // this account.
                                SharedPreferencesUtil.put(activity, "violation_app_info_file", userId, newReportApps);
                            }
                        } catch (Exception e) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息异常");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    public Map<String,String> getAppInfo() {
        return appInfo;
    }

    /**
     * Must be set before reportAppInfo, which returns early while this is null or empty.
     */
    public void setAppInfo(Map<String,String> appInfo) {
        this.appInfo = appInfo;
    }

    public  Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context context){
        // Parsed once into a map from key to PrivacyPermissionBean, and later calls return the
        // same map. Gson returns null for null or empty input, in which case the file is read
        // again on the next call.
        if(mPrivacyPermission==null){//首次使用时读取permissions.json
            String jsonStr = PermissionUtil.readJsonFile("permissions.json",context);
                  mPrivacyPermission = new Gson().fromJson(jsonStr, new TypeToken<Map<String, PrivacyPermissionBean>>(){}.getType());
        }
        return mPrivacyPermission;
    }



}
