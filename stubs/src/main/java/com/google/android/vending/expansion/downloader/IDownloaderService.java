/* Stand-in for the APK-expansion downloader library's service interface: what a client asks the
 * download service (here only: take this client messenger and report to it). */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
