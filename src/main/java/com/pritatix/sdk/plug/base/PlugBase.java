package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 插件基类
 */
public abstract class PlugBase {
    /**
     * 插件启动调用
     *
     * @param context 上下文
     */
    public void initOnApplication(Context context) {
    }

    /**
     * 插件登陆时调用
     *
     * @param context 上下文
     */
    public void init(Context context) {
    }

    /**
     * 设置全局监听器
     *
     * @param listener
     */
    public void setGlobalNotificationListener(final Callable<Object> listener) {
    }

}
