/*
 * Connects the Adjust SDK to the plug system. init builds a production AdjustConfig from the
 * "adjust" plug config, attaches listeners that only log event and session results, starts the SDK
 * and registers application lifecycle callbacks that forward resume and pause to Adjust. On the
 * first init, tracked by a SharedPreferences flag, it sends an event under installToken.
 * eventReport uses the monitor key as the Adjust event token and turns a JSON value into callback
 * parameters, adding revenue for type 5.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LtAdjust extends MonitorPlug
    implements PlugManager.IActivityActionListener {

    /**
     * Kept for eventReport, which reads the Android ID from it, so init must run before any
     * report.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        // params must not be null; a missing key turns into the string "null" through
        // String.valueOf instead of failing here.
        Map<String, Object> params = SdkConfigManager.getInstanse().getPlugConfig("adjust");

        String appToken = String.valueOf(params.get("appToken"));
        String installToken = String.valueOf(params.get("installToken"));
        // The environment is always production; this class has no sandbox switch.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setSendInBackground(true);
        //打印日志
        config.setLogLevel(LogLevel.VERBOSE);
        // 触发回调成功
        config.setOnEventTrackingSucceededListener(
            new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    // Each of these listeners only writes the SDK's result to the log at error
                    // level, successes included; nothing is retried or stored.
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,
                        "Adjust-[EventTrackingSucceeded]: " + eventSuccessResponseData.toString());
                }
            });
        // 触发回调失败
        config.setOnEventTrackingFailedListener(
            new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,
                        "Adjust-[EventTrackingFailed]: " + eventFailureResponseData.toString());
                }
            });
        // 监听会话回调成功
        config.setOnSessionTrackingSucceededListener(
            new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,
                        "Adjust-[SessionTrackingSucceeded]: "
                            + sessionSuccessResponseData.toString());
                }
            });
        // 监听会话回调失败
        config.setOnSessionTrackingFailedListener(
            new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,
                        "Adjust-[SessionTrackingFailed]: "
                            + sessionFailureResponseData.toString());
                }
            });
        // The SDK is started before the lifecycle callbacks are registered, so every forwarded
        // resume or pause reaches a configured SDK; the context has to be an Activity for the cast
        // below.
        Adjust.onCreate(config);
        ((Activity) context).getApplication()
            .registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        //激活上报
        int isReported = (int) SharedPreferencesUtil.get(context,
            "activate_report_file_adjust",
            "activate_reported_type_adjust", 0);
        // Flag 0 means the install event was never sent. It becomes 1 as soon as eventReport
        // returns, which only hands the event to Adjust, so the flag does not show delivery. The
        // value {"type":"1"} becomes the callback parameter type=1.
        if (isReported == 0) {
            Map map = new HashMap();
            map.put("type", "1");
            String value = JsonUtil.getInstance().toJson(map);
            eventReport(installToken, value);

            //存储上报状态
            SharedPreferencesUtil.put(context, "activate_report_file_adjust",
                "activate_reported_type_adjust", 1);
        }
    }

    @Override
    public void eventReport(String monitorKey, String monitorValue) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,
            "游戏上报 Adjust key：" + monitorKey + "，value：" + monitorValue);
        // Each event first gets game code, channel and Android ID as callback parameters, before
        // any taken from the value.
        AdjustEvent adjustEvent = new AdjustEvent(monitorKey);
        adjustEvent.addCallbackParameter("gameCode",
            PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        adjustEvent.addCallbackParameter("chennal",
            PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        adjustEvent.addCallbackParameter("Androidid", PhoneUtil.getAndroidId(mContext));
        if (!TextUtils.isEmpty(monitorValue)) {
            try {
                JSONObject jsonObject = new JSONObject(monitorValue);
                //充值上报,type=5,price/100
                if ("5".equals(jsonObject.optString("type"))) {
                    String price = jsonObject.getString("price");
                    String currency = jsonObject.getString("currency");
                    double priceDouble = Double.parseDouble(price) / 100;
                    adjustEvent.setRevenue(priceDouble, currency);
                }
                //添加参数
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    adjustEvent.addCallbackParameter(key, jsonObject.optString(key));
                }
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust 解析参数失败；");
                // If the value is not valid JSON or the type-5 fields fail, the raw value is
                // attached with the event token as its key; parameters added before the failure
                // remain on the event.
                adjustEvent.addCallbackParameter(monitorKey, monitorValue);
            }
        }
        // Also reached when monitorValue is empty, so such an event is tracked with only the three
        // fixed parameters.
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /**
     * Registered on the Application, so resume and pause of every activity in the app are
     * forwarded, not only the activity given to init; the other lifecycle hooks are left empty.
     */
    private static final class AdjustLifecycleCallbacks
        implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            //Adjust应用程序会话生命周期跟踪。
            BaseUtil.logDebugMsg("Adjust", "Adjust.onResume()");
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onPause()");
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
