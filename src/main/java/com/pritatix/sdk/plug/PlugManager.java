/*
 * Loads the plugin classes named in the comma-separated "plugs" property by reflection, runs their
 * application-level setup, and files each one by kind in a monitor, social or tool map keyed by
 * the configured name. initOnApplication must run first because it creates every list and map the
 * other methods read. initOnActivity then runs each loaded plug's per-activity init. Account
 * events (register, login, pay, logout) fan out to every monitor plug, and login and logout also
 * reach the registered login listeners. Activity lifecycle calls are forwarded to the registered
 * activity listeners, and social or tool plugs missing from the configuration are created and
 * cached on first request.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 插件管理器
 *
 */
public class PlugManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction is visible.
     */
    private static volatile PlugManager _instance;

    /**
     * Holds the configured plugs in configuration order. Social and tool plugs created later on
     * demand go only into their maps, so initOnActivity and setGlobalNotificationListener never
     * reach them.
     */
    private List<PlugBase> mPlugs;
    /**
     * Keys are the names exactly as written in the "plugs" property, or as the caller passed them
     * for plugs loaded on demand.
     */
    private Map<String, MonitorPlug> mMonitorPlugMap; // 监控类插件Map
    private Map<String, SocialPlug> mSocialPlugMap; // 社交类插件Map
    private Map<String, ToolPlug> mToolPlugMap; // 工具类插件Map
    private List<IActivityActionListener> mActivityActionListenerList; // 业务监听集合
    private List<IOnLoginListener> mLoginListenerList; // 登陆回调监听集合

    public static PlugManager getInstance() {
        if (_instance == null) {
            synchronized (PlugManager.class) {
                if (_instance == null) {
                    _instance = new PlugManager();
                }
            }
        }
        return _instance;
    }

    /**
     * 插件申请初始化
     *
     * @param context
     */
    public void initOnApplication(Context context) {
        // Every collection is rebuilt here, so calling this again drops all loaded plugs and every
        // listener registered so far.
        mPlugs = new ArrayList<PlugBase>();
        mMonitorPlugMap = new HashMap<String, MonitorPlug>();
        mSocialPlugMap = new HashMap<String, SocialPlug>();
        mToolPlugMap = new HashMap<String, ToolPlug>();

        mLoginListenerList = new ArrayList<IOnLoginListener>();
        mActivityActionListenerList = new ArrayList<IActivityActionListener>();

        // If the property is absent, the result is null and no plug loads, but the empty
        // collections above still exist, so later calls find empty maps and lists.
        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (plugs == null) {
            return;
        }
        PlugBase plug;
        for (String p : plugs) {
            // Each entry is a simple class name under com.pritatix.sdk.plug. A name that fails to
            // load is logged and skipped. A duplicate name creates a second instance: both go into
            // mPlugs, while the map keeps the last one.
            plug = getPlug(p);
            if (plug == null) {
                continue;
            }
            // Application-level init runs before the plug becomes visible in any collection.
            plug.initOnApplication(context);
            mPlugs.add(plug);

            // The checks run in this order, so a plug goes into at most one map. A PlugBase of
            // none of these kinds stays only in mPlugs.
            if (plug instanceof MonitorPlug) { // 监控类插件
                mMonitorPlugMap.put(p, (MonitorPlug) plug);
            } else if (plug instanceof SocialPlug) { // 社交类插件
                mSocialPlugMap.put(p, (SocialPlug) plug);
            } else if (plug instanceof ToolPlug) { // 工具类插件
                mToolPlugMap.put(p, (ToolPlug) plug);
            }
        }
    }

    /**
     * 插件登陆初始化
     *
     * @param context
     */
    public void initOnActivity(Activity context) {
        // 渠道类型以31开头时不初始化LogMonitor打点插件
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // LogMonitor is fetched as a fresh instance through getPlug and then discarded. It is not
        // the instance held in mPlugs if LogMonitor is also configured, and its initOnApplication
        // is never called here.
        if (!channelType.startsWith("31")) {
            getPlug("LogMonitor").init(context);
        }

        // Runs after the LogMonitor step, in configuration order.
        for (PlugBase plug : mPlugs) {
            if (plug == null) {
                continue;
            }
            plug.init(context);
        }

        // onResume sets isOnResume only when at least one activity listener exists. With no
        // listeners, every initOnActivity repeats this call; with listeners, only the first
        // initOnActivity fires it.
        if (!isOnResume) onResume();
    }

    /**
     * 设置全局监听回掉
     *
     * @param listener
     */
    public void setGlobalNotificationListener(final Callable<Object> listener) {
        // A null listener is logged and no plug is updated.
        if (listener == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug setGlobalNotificationListener is null");
            return;
        }

        for (PlugBase plug : mPlugs) {
            if (plug == null) {
                continue;
            }
            plug.setGlobalNotificationListener(listener);
        }
    }

    /**
     * For example, "AbcSocial" resolves to com.pritatix.sdk.plug.AbcSocial. The class needs a
     * public no-argument constructor. Any failure, including a class that does not extend
     * PlugBase, is caught and yields null.
     */
    public PlugBase getPlug(String plugClassName) {
        try {
            Class plugClass = Class.forName("com.pritatix.sdk.plug." + plugClassName);
            return (PlugBase) plugClass.newInstance();
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未找到插件：" + plugClassName);
            return null;
        }
    }

    /**
     * Looks up the cache only, with an exact, case-sensitive key, and never loads a plug.
     */
    public SocialPlug getSocialPlug(String plugName) {
        return mSocialPlugMap.get(plugName);
    }

    /**
     * 根据插件名称获取实例，比外面调用可以使用小写字母，并初始化
     *
     * @param context
     * @param plugName
     * @return
     */
    public SocialPlug getSocialPlug(String plugName, Context context) {
        String keyName = plugName;
        SocialPlug result = mSocialPlugMap.get(keyName);
        if (result == null) {
            // For example, "aBC" becomes "AbcSocial". plugName must be non-empty for substring to
            // work. The cache key stays the original string, so "abc" and "ABC" each get their own
            // instance.
            plugName = plugName.substring(0, 1).toUpperCase() + plugName.substring(1).toLowerCase() + "Social";
            PlugBase plug = getPlug(plugName);
            // Also rejects the null that getPlug returns when loading fails, so nothing is cached
            // for a bad name.
            if (!(plug instanceof SocialPlug)) {
                return null;
            }
            result = (SocialPlug) plug;
            // Both init phases run at once, because this plug was not present when
            // initOnApplication and initOnActivity ran over the configured plugs.
            result.initOnApplication(context);
            result.init(context);
            mSocialPlugMap.put(keyName, result);

        }
        return result;
    }

    /**
     * 根据插件名称获取实例，并初始化
     *
     * @param context
     * @param plugName
     * @return
     */
    public ToolPlug getToolPlug(String plugName, Context context) {
        ToolPlug result = null;
        // Returns null when initOnApplication has not run yet. Unlike the social lookup, the name
        // is used as the class name unchanged, with no case change or suffix.
        if (mToolPlugMap != null) {
            result = mToolPlugMap.get(plugName);
        } else {
            return result;
        }
        if (result == null) {
            PlugBase plug = getPlug(plugName);
            if (!(plug instanceof ToolPlug)) {
                return null;
            }
            result = (ToolPlug) plug;
            result.initOnApplication(context);
            result.init(context);
            mToolPlugMap.put(plugName, result);
        }
        return result;
    }

    public MonitorPlug getMonitorPlug(String plugName) {
        return mMonitorPlugMap.get(plugName);
    }

    /**
     * Returns the live map itself, so callers see later additions and can change it.
     */
    public Map<String, MonitorPlug> getMonitorPlugs() {
        return mMonitorPlugMap;
    }

    /**
     * 是否支持插件
     *
     * @param plugName 插件名称
     * @return
     */
    public boolean isPlugSupport(String plugName) {
        // Reads the property again on each call and matches case-sensitively against the raw
        // names. It reports what is configured, not whether the class actually loaded.
        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
        return plugs != null && Arrays.asList(plugs).contains(plugName);
    }

    /**
     * 注册登录回调监听，通过数组管理多个监听
     */
    public synchronized void registerLoginListener(IOnLoginListener listener) {
        // A listener registered before initOnApplication is dropped, and initOnApplication also
        // discards earlier ones. Adding the same listener twice makes it fire twice.
        if (mLoginListenerList != null) {
            mLoginListenerList.add(listener);
        }
    }

    public synchronized void unregisterLoginListener(IOnLoginListener listener) {
        if (mLoginListenerList != null) {
            mLoginListenerList.remove(listener);
        }
    }

    /**
     * Activity业务监听器，部分插件需要获取到生命周期等回调
     */
    public synchronized void registerActivityActionListener(IActivityActionListener listener) {
        if (mActivityActionListenerList != null) {
            mActivityActionListenerList.add(listener);
        }
    }

    public synchronized void unregisterActivityActionListener(IActivityActionListener listener) {
        if (mActivityActionListenerList != null) {
            mActivityActionListenerList.remove(listener);
        }
    }

    public interface IActivityActionListener {
        /**
         * onActivityResult
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * onNewIntent
         *
         * @param intent
         * @return true:不做其他监听回调返回
         */
        boolean onNewIntent(Intent intent);

        /**
         * onStart生命周期
         */
        void onStart();

        /**
         * onResume生命周期
         */
        void onResume();

        /**
         * onPause生命周期
         */
        void onPause();

        /**
         * onStop生命周期
         */
        void onStop();

        /**
         * onDestroy生命周期
         */
        void onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityActionListenerList == null) {
            return;
        }
        for (IActivityActionListener listener : mActivityActionListenerList) {
            if (listener != null)
                listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent data) {
        if (mActivityActionListenerList == null) {
            return;
        }
        // Listeners run in registration order, and the first one that returns true stops the rest
        // from seeing the intent.
        for (IActivityActionListener listener : mActivityActionListenerList) {
            if (listener != null) {
                if (listener.onNewIntent(data))
                    break;
            }
        }
    }

    /**
     * 调用所有注册的监控插件的注册监控
     */
    public void register(String message) {
        if (mMonitorPlugMap == null) {
            return;
        }
        MonitorPlug plug;
        // HashMap iteration order is unspecified, so monitor plugs are not called in configuration
        // order.
        Set<Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
        for (Entry<String, MonitorPlug> entry : set) {
            plug = entry.getValue();
            if (plug == null) {
                continue;
            }
            plug.register(message);
        }
    }

    /**
     * 调用所有注册的监控插件的登录监控
     */
    public void login(String message) {
        // Monitor plugs are notified before login listeners. Unlike register, a null map does not
        // stop the listener step.
        if (mMonitorPlugMap != null) {
            MonitorPlug plug;
            Set<Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
            for (Entry<String, MonitorPlug> entry : set) {
                plug = entry.getValue();
                if (plug == null) {
                    continue;
                }
                plug.login(message);
            }
        }
        if (mLoginListenerList != null) {
            for (IOnLoginListener listener : mLoginListenerList) {
                if (listener != null)
                    listener.onLogin(message);
            }
        }

    }

    /**
     * 调用所有注册的监控插件的支付监控
     */
    public void pay(String message) {
        // Same fan-out as register: each non-null monitor plug gets the message.
        if (mMonitorPlugMap == null) {
            return;
        }
        MonitorPlug plug;
        Set<Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
        for (Entry<String, MonitorPlug> entry : set) {
            plug = entry.getValue();
            if (plug == null) {
                continue;
            }
            plug.pay(message);
        }
    }

    /**
     * 调用所有注册的监控插件的退出监控
     */
    public void logout(String message) {
        // Monitor plugs run first, and then every login listener receives onLogout with the same
        // message.
        if (mMonitorPlugMap != null) {
            MonitorPlug plug;
            Set<Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
            for (Entry<String, MonitorPlug> entry : set) {
                plug = entry.getValue();
                if (plug == null) {
                    continue;
                }
                plug.logout(message);
            }
        }
        if (mLoginListenerList != null) {
            for (IOnLoginListener listener : mLoginListenerList) {
                if (listener != null)
                    listener.onLogout(message);
            }
        }
    }

    public void onStart() {
        if (mActivityActionListenerList == null) {
            return;
        }
        for (IActivityActionListener listener : mActivityActionListenerList) {
            if (listener != null)
                listener.onStart();
        }
    }

    /**
     * Set only by onResume and never reset to false anywhere in this class. Its only reader is
     * initOnActivity.
     */
    private boolean isOnResume = false;

    public void onResume() {
        // With an empty list, the flag stays false.
        if (mActivityActionListenerList != null && !mActivityActionListenerList.isEmpty()) {
            for (IActivityActionListener listener : mActivityActionListenerList) {
                if (listener != null)
                    listener.onResume();
            }

            isOnResume = true;
        }
    }

    public void onPause() {
        if (mActivityActionListenerList == null) {
            return;
        }
        for (IActivityActionListener listener : mActivityActionListenerList) {
            if (listener != null)
                listener.onPause();
        }
    }

    public void onStop() {
        if (mActivityActionListenerList == null) {
            return;
        }
        for (IActivityActionListener listener : mActivityActionListenerList) {
            if (listener != null)
                listener.onStop();
        }
    }

    public void onDestroy() {
        if (mActivityActionListenerList == null) {
            return;
        }
        for (IActivityActionListener listener : mActivityActionListenerList) {
            if (listener != null)
                listener.onDestroy();
        }
    }

    /**
     * 调用指定插件的打点
     *
     * @param plugName
     * @param eventId
     * @param message
     */
    public void eventReport(String plugName, String eventId, String message) {
        // Only monitor plugs in the cache are reached. An unknown name is ignored silently.
        MonitorPlug plug = getMonitorPlug(plugName);
        if (plug == null) {
            return;
        }
        plug.eventReport(eventId, message);
    }

}
