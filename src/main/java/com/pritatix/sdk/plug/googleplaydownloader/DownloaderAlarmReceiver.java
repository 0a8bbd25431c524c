/*
 * Handles a broadcast by asking the expansion downloader library to start the download service if
 * it needs to run, passing this receiver's class along.
 */
package com.pritatix.sdk.plug.googleplaydownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class DownloaderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    intent,
                    DownloaderAlarmReceiver.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A package-name lookup failure is only printed, so the broadcast ends without
            // starting anything.
            e.printStackTrace();
        }
    }
}
