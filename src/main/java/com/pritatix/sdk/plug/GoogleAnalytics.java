/*
 * Sends game events to Firebase Analytics, tagging each custom event with the game code and
 * channel read from properties. init must run first because it fetches the FirebaseAnalytics
 * instance, then uses a stored flag to log an "Install" event once. eventReport turns JSON
 * parameters into bundle entries, while login and pay log fixed events and silently drop input
 * that fails to parse.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAnalytics extends MonitorPlug {

    private FirebaseAnalytics mFirebaseAnalytics;

    private final String INSTALL = "Install";

    @Override
    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The flag reads 0 when it has never been stored, which triggers the install report.
        int activateReportType = (int) SharedPreferencesUtil.get(context, "activate_report_file_firebase",
                "activate_reported_type_firebase", 0);
        if (activateReportType == 0) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("type", "1");

            eventReport(INSTALL, JsonUtil.getInstance().toJson(eventParams));

            // Written only after eventReport returns, so an exception during reporting leaves the
            // flag at 0 and the report is retried on the next init.
            SharedPreferencesUtil.put(context, "activate_report_file_firebase", "activate_reported_type_firebase", 1);
        }
    }

    @Override
    public void eventReport(String eventKey, String eventParams) {
        String message = "游戏上报 Firebase ";
        message += " key：" + eventKey + "，value：" + eventParams;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, message);

        Bundle bundle = new Bundle();
        bundle.putString("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        bundle.putString("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));

        if (!TextUtils.isEmpty(eventParams)) {
            try {
                JSONObject jsonObject = new JSONObject(eventParams);

                // For type "5" the price is taken in cents: a price of "199" gives a value of
                // 1.99. A missing price or currency, or a non-numeric price, throws and falls to
                // the catch below.
                if ("5".equals(jsonObject.optString("type"))) {
                    String money = jsonObject.getString("price");
                    String currency = jsonObject.getString("currency");
                    bundle.putDouble("value", Double.parseDouble(money) / 100);
                    bundle.putString("currency", currency);
                }

                // Every JSON key is also copied as a string, so type, price and currency appear as
                // text alongside the numeric value.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    bundle.putString(key, jsonObject.optString(key));
                }
            } catch (Exception e) {
                // Input that is not valid JSON is kept whole as one entry named after the event
                // key; entries added before the failure stay.
                bundle.putString(eventKey, eventParams);
            }
        }

        mFirebaseAnalytics.logEvent(eventKey, bundle);
    }

    @Override
    public void login(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            Bundle bundle = new Bundle();
            // A missing userId throws, and no login event is logged.
            bundle.putString("userId", jsonObject.getString("userId"));
            mFirebaseAnalytics.logEvent("login", bundle);
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public void pay(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            Bundle bundle = new Bundle();
            bundle.putString("pritatixNo", jsonObject.getString("pritatixNo"));
            // The money is also in cents: "990" gives 9.9. A missing money field yields an empty
            // string, which BigDecimal rejects, so no purchase event is logged; currency defaults
            // to "CNY".
            bundle.putDouble("value", new BigDecimal(jsonObject.optString("money")).doubleValue() / 100);
            bundle.putString("currency", jsonObject.optString("currency", "CNY"));
            mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
        } catch (Exception ex) {
            // ignore
        }
    }
}
