package com.pritatix.sdk.plug.base;

/**
 * 监控类插件
 */
public abstract class MonitorPlug extends PlugBase {
    /**
     * 注册
     * @param message
     */
    public void register(String message) {}

    /**
     * 登录
     * @param message
     */
    public void login(String message) {}

    /**
     * 充值
     * @param message
     */
    public void pay(String message) {}

    /**
     * 退出
     * @param message
     */
    public void logout(String message) {}

    /**
     * 离开游戏
     * @param message
     */
    public void quit(String message) {}

    /**
     * 打点
     * @param eventId
     * @param message
     */
    public void eventReport(String eventId, String message) {}
}
