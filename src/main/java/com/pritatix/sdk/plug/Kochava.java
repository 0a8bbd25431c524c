/*
 * Connects the SDK's monitor-plugin hooks to the Kochava tracker. init configures the tracker with
 * a GUID from the "kochava" plugin config and then reports an "Open" event. register and login
 * send generic events through eventReport, while pay builds a typed purchase event. Every method
 * catches its own exceptions, so none throws to its caller.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Date;

import org.json.JSONObject;

public class Kochava extends MonitorPlug {
    @Override
    public void init(Context ctx) {
        //初始化kochava
        String guid = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("kochava").get("guid"));
        try {
            Tracker.configure(new com.kochava.base.Tracker.Configuration(ctx)

                    .setAppGuid(guid)

                    .setLogLevel(3)
                    .setAttributionUpdateListener(new AttributionUpdateListener() {
                        @Override
                        public void onAttributionUpdated(final String aJson) {
                            // This is a callback that provides attribution data to track campaign effectiveness.
                            // If no data is available yet, aJson will be one of the following values:
                            //		{ "attribution":"false" }
                            //        	{ "attribution":"iapable" }
                            // or
                            //        	{ }
                            try {

                                final JSONObject json = new JSONObject(aJson);
                                String attribute = json.optString("attribution", "");

                                // Only an explicit "false" is filtered out; "iapable" passes, and
                                // so does an empty object, because optString then returns "".
                                if (!"false".equals(attribute)) {
                                    final String network_id = json.optString("network_id");
                                }
                            } catch (final Exception e) {
                                //Do nothing
                            }
                        }
                    })
            );
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 初始化异常");
        }
        // The Open event and the success log run even when configure threw, since the catch above
        // only logs.
        eventReport("Open", null);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 初始化成功");
    }

    @Override
    public void eventReport(String key, String value) {
        try {
            // The key serves as both event name and custom field name, so eventReport("Login",
            // "userId:42") sends event "Login" with custom Login="userId:42"; failures are dropped
            // silently.
            Tracker.sendEvent(new Tracker.Event(key).addCustom(key, value));
        } catch (Exception e) {
        }
    }

    @Override
    public void register(String info) {
        eventReport("Register", info);
    }

    @Override
    public void login(String param) {
        try {
            JSONObject json = new JSONObject(param);
            // getString throws when userId is absent, and the catch then logs instead of sending a
            // Login event.
            String userId = json.getString("userId");
            eventReport("Login", "userId:" + userId);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava login 报错");
        }
    }

    @Override
    public void pay(String param) {
        try {
            JSONObject json = new JSONObject(param);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 充值上报 = " + param);
            // money is divided by 100, so "1999" is reported as 19.99; a missing money, currency
            // or pritatixNo throws before the event is sent.
            float price = Float.parseFloat(json.getString("money")) / 100f;
            com.kochava.base.Tracker.Event event = new Tracker.Event(6)
                    .setName("purchase")
                    .setCurrency(json.getString("currency"))
                    .setDate(new Date())
                    .setOrderId(json.getString("pritatixNo"))
                    .setQuantity(1)
                    .setPrice(price);
            Tracker.sendEvent(event);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "kochava 充值上报异常");
        }
    }
}
