/*
 * Callback interface that reports SDK initialization completion and whether it was the main
 * channel.
 */
package com.pritatix.sdk.callback;

public interface IPritaTixInitCallback {
    void initCommplete(boolean isMainChannel);
}
