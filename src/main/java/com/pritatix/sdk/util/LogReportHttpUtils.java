/*
 * Sends a device report and records in shared preferences once reporting is finished. doReport
 * posts a given parameter string from a background thread and reacts to the JSON reply. It stores
 * a finished flag on success, retries while a shared budget lasts, and otherwise gives up.
 * getSDKParams builds the report fields: device identifiers, OS version, model, a signature over
 * the secret key and time, and plugin and OAID details in a JSON extend field.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogReportHttpUtils {
    /**
     * Mixed into the signature between the secret key and the timestamp.
     */
    public static final String LOG_MONITOR_KEY = "YOUR_LOG_MONITOR_KEY";
    /**
     * Shared retry budget: it counts down on each failed report and is never reset, so at most
     * three retries happen in total across the whole process.
     */
    private static int TIMES_PUSH = 3;//push上报次数3次
    /**
     * Created on the first doReport call with no core threads, no upper bound and a
     * SynchronousQueue, so each task gets a thread at once and idle threads end after 60 seconds.
     */
    private static ThreadPoolExecutor mExecutor;
    public static void doReport(final Context context, final String url, final String params, final String game) {
        if (mExecutor == null) {
            //赋初值
            mExecutor = new ThreadPoolExecutor(
                    0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());

        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor param = " + params);
                // The parameter string is appended to "params=" as it is, without URL encoding,
                // and sent as the POST body with the default timeouts.
                HttpUtils.asyncPost(url, "params=" + params, new Callable<String>() {
                    @Override
                    public void call(String responseData) {
                        // When PreCheck.isAnyBlank holds for the reply, it only logs; nothing is
                        // stored and no retry happens.
                        if (PreCheck.isAnyBlank(responseData)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report result is null ! ");
                            return;
                        }
                        try {
                            // A reply that is not JSON or lacks status, such as fetch's fixed
                            // error text on network failure, throws and is only printed, so it
                            // neither retries nor sets the flag.
                            JSONObject result = new JSONObject(responseData);
                            String msg="";
                            String status = result.getString("status");
                            if ("success".equals(status)) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG,"logMonitor report success");
                                SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);
                            } else if (TIMES_PUSH-- >= 1) {
                                // Post-decrement: with the budget at 3, failures see 3, 2 and 1
                                // and retry, the fourth sees 0 and falls to the else branch,
                                // leaving the counter at -1. Each retry is a fresh doReport call
                                // that repeats the whole post.
                                doReport(context, url, params,game);
                            } else {
                                msg = result.getString("message");
                                BaseUtil.logDebugMsg(ConstantUtil.TAG,  "logMonitor report fail "+msg);
                                // Giving up stores the same value 2 as success, so the flag marks
                                // reporting as finished either way.
                                SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a raw map of report fields, or null if any step throws.
     */
    public static Map getSDKParams(final Context context, String secretKey, final String gameCode, final String channel){
        try{
            Map params = new HashMap();
            String createDate =  DateUtil.getTimeFormat(new Date(),"yyyy-MM-dd HH:mm:ss");
            // The same createDate string is both signed and sent, so the signature covers exactly
            // the transmitted time, at one-second resolution.
            String needToBeSign = secretKey + LOG_MONITOR_KEY + createDate;
            String sign = MD5Util.getMD5(needToBeSign);
            params.put("gameType", 1);
            params.put("gameCode", gameCode);
            params.put("sign", sign);
            params.put("createDate", createDate);
            params.put("channel", channel);
            params.put("osVer", PhoneUtil.getOsVersion());
            params.put("terminInfo", PhoneUtil.getDeviceMODEL());
            // The imei and mac sources depend on gameCode: "wd" uses its own helpers, codes listed
            // in NEW_MAC_GAMES use getLogmonitorMac, and all others use getMac.
            if("wd".equals(gameCode)){
                params.put("imei", PhoneUtil.getWdImei(context));
                params.put("mac", PhoneUtil.getLocalMacAddressFromWifiInfo(context));
            }else{
                params.put("imei", PhoneUtil.getImei(context));
                List<String> newMacGames = Arrays.asList(SdkConstant.NEW_MAC_GAMES);
                if(newMacGames.contains(gameCode)){
                    params.put("mac", PhoneUtil.getLogmonitorMac());
                }else{
                    params.put("mac", PhoneUtil.getMac(context));
                }
            }
            params.put("sidfa", gameCode);

            Map<String,String> extend = new HashMap<String,String>();
            StringBuffer plugTems = new StringBuffer();
            // Reads the comma-separated plugs property; only names found in MONITOR_PLUGS are
            // kept, each as name_value followed by a full-width comma.
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs",",");
            if(plugs != null){
                for(String plug:plugs){
                    List<String> plugList = Arrays.asList(SdkConstant.MONITOR_PLUGS);
                    if(plugList.contains(plug)){
                        plugTems.append(plug+"_"+PropertiesUtil.getPropertiesValue(plug)+"，");
                    }
                }


                String gmResult = plugTems.toString();
                if(!TextUtils.isEmpty(gmResult)) {
                    // Drops the trailing one-character separator. Example: plugs a and b with
                    // values 1 and 2 give "a_1，b_2"; when no plug matches, no plug key is added.
                    extend.put("plug",gmResult.substring(0,gmResult.length()-1));
                }
            }

            extend.put("oaid",SdkConfigManager.getInstanse().getOaid());

            // extend is sent as a JSON string inside the map rather than as a nested map, and it
            // always carries oaid.
            params.put("extend", JsonUtil.getInstance().toJson(extend));

            return params;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
