/*
 * Shared constants for the Google Play channel: a repeat count, a server-relative notify path and
 * a cache file name.
 */
package com.pritatix.sdk.channel.googleplay;

public class GoogleConstant {
    public static final int REPUSH_TIMES = 5;

    public static final String NOTIFY_URL = "/pay/googleplayNotifyBack.do";

    public static final String FILE_NAME = "googleCache.txt";
}
