/*
 * Prepares multidex support and loads the configured channel properties before the application
 * starts.
 */
package com.pritatix.sdk;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.pritatix.sdk.util.PropertiesUtil;

/**
 * 用于先要在application执行的操作
 *
 */


public class PritatixApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call comes first because MultiDex.install needs the attached base
        // context, and the properties load only after install.
        super.attachBaseContext(base);
        // 添加对分包的支持
        MultiDex.install(this);

        // 初始化properties中配置的渠道信息
        PropertiesUtil.defaultProperties(this);
    }
}
