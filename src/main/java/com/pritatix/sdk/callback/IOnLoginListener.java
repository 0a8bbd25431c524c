/*
 * Callback pair: onLogin gets the account, onLogout gets a code.
 */
package com.pritatix.sdk.callback;

/**
 * 快速登录监听事件
 */
public interface IOnLoginListener {

    void onLogin(String account);

    void onLogout(String code);
}
