/*
 * Stand-in for the Kochava tracker (com.kochava.base): configure() and sendEvent() log each configuration and
 * event they get (android.util.Log.d, tag "Kochava"); nothing is sent anywhere.
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {

    private static final String TAG = "Kochava";

    private static volatile Configuration sConfiguration;

    private Tracker() {
    }

    /**
     * A configuration with no app GUID is accepted and logged here, whereas the Kochava SDK needs
     * an app GUID to start tracking.
     */
    public static void configure(Configuration configuration) {
        sConfiguration = configuration;
        Log.d(TAG, "configure " + configuration);
    }

    public static void sendEvent(Event event) {
        Log.d(TAG, (sConfiguration == null ? "sendEvent (not configured) " : "sendEvent ") + event);
    }

    public static final class Configuration {
        private final String mPackageName;
        private String mAppGuid;
        private int mLogLevel;
        private AttributionUpdateListener mListener;

        public Configuration(Context context) {
            mPackageName = context.getPackageName();
        }

        public Configuration setAppGuid(String appGuid) {
            mAppGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        /**
         * The listener is only kept for the log text and is never called in this stub, whereas the
         * Kochava SDK calls it with attribution data once that data is retrieved.
         */
        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public String toString() {
            return "Configuration{package=" + mPackageName + ", appGuid=" + mAppGuid + ", logLevel=" + mLogLevel
                    + ", attributionListener=" + (mListener != null) + "}";
        }
    }

    public static final class Event {
        private final int mType;
        private String mName;
        private String mCurrency;
        private Date mDate;
        private String mOrderId;
        private Integer mQuantity;
        private Float mPrice;
        private final Map<String, String> mCustom = new LinkedHashMap<String, String>();

        /** A custom event with this name. */
        public Event(String name) {
            mType = 0;
            mName = name;
        }

        /** A standard event of this type number (6 = purchase in the caller). */
        public Event(int type) {
            mType = type;
        }

        public Event setName(String name) {
            mName = name;
            return this;
        }

        public Event setCurrency(String currency) {
            mCurrency = currency;
            return this;
        }

        public Event setDate(Date date) {
            mDate = date;
            return this;
        }

        public Event setOrderId(String orderId) {
            mOrderId = orderId;
            return this;
        }

        public Event setQuantity(int quantity) {
            mQuantity = quantity;
            return this;
        }

        public Event setPrice(float price) {
            mPrice = price;
            return this;
        }

        public Event addCustom(String key, String value) {
            mCustom.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Event{");
            sb.append("type=").append(mType);
            sb.append(", name=").append(mName);
            if (mCurrency != null) {
                sb.append(", currency=").append(mCurrency);
            }
            if (mDate != null) {
                sb.append(", date=").append(mDate.getTime());
            }
            if (mOrderId != null) {
                sb.append(", orderId=").append(mOrderId);
            }
            if (mQuantity != null) {
                sb.append(", quantity=").append(mQuantity);
            }
            if (mPrice != null) {
                sb.append(", price=").append(mPrice);
            }
            if (!mCustom.isEmpty()) {
                sb.append(", custom=").append(mCustom);
            }
            return sb.append('}').toString();
        }
    }
}
