/* Stand-in for the APK-expansion downloader library's DownloaderService: an android.app.Service with the
 * abstract members the app's subclass supplies. No download is rebuilt: a start is logged (with the
 * subclass's alarm receiver name) and the service stops itself; it offers no binding. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "no expansion download here (" + getClass().getName() + ", alarm receiver "
                + getAlarmReceiverClassName() + ")");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
