package com.pritatix.sdk.callback;

public interface IPritaTixCallback {

    /**
     * 登入回调
     */
    void loginCallBack(String message);

    /**
     * 登出回调
     * @param message 登出结果
     */
    void loginOutCallBack(String message);

    /**
     * 退出回调
     * @param message
     */
    void quitCallBack(String message);
    
    /**
     * 支付回调
     * @param message 支付结果
     */
    void payCallBack(String message);

}
