package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 工具类插件
 */
public abstract class ToolPlug extends PlugBase {

    /**
     * 启动
     *
     * @param context
     * @param listener
     * @param message
     */
    public void start(Context context, final Callable<Object> listener, String message) {
    }

    /**
     * 关闭
     */
    public void close() {
    }

    /**
     * 工具上报
     *
     * @param context
     * @param cmd
     * @param message
     * @param listener
     */
    public void eventReport(Context context, String cmd, String message,
                            final Callable<Object> listener) {

    }
}
