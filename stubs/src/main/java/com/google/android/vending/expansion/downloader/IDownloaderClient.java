/* Stand-in for the APK-expansion downloader library's client interface: the callbacks a download client
 * gets, and the few download states this stand-in reports. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
