/* Stand-in for the APK-expansion downloader library's DownloaderClientMarshaller. No download service is
 * rebuilt here. startDownloadServiceIfRequired answers NO_DOWNLOAD_REQUIRED when the expansion files the code
 * names (those checked through Helpers.doesFileExist with a size; when none was checked, the main file for the
 * installed versionCode) are in the OBB dir with their sizes; otherwise it starts the given service class
 * (if it is a Service) and answers DOWNLOAD_REQUIRED. The stub's connect hands the client a local "service"
 * Messenger on the main looper that reports STATE_COMPLETED when the files are there by then, otherwise
 * STATE_FAILED_FETCHING_URL (nothing is fetched here). */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.Map;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClientMarshaller";

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static final String EXTRA_PENDING_INTENT = "EPI";

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Intent service = new Intent();
        if (notificationClient != null) {
            service.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        }
        return startIfRequired(context, service, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Intent service = new Intent();
        if (notificationClient != null && notificationClient.getExtras() != null) {
            service.putExtras(notificationClient.getExtras());
        }
        return startIfRequired(context, service, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        return new Stub(client, downloaderService);
    }

    private static int startIfRequired(Context context, Intent service, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        if (expansionFilesPresent(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        if (serviceClass != null && Service.class.isAssignableFrom(serviceClass)) {
            service.setClass(context, serviceClass);
            context.startService(service);
        } else {
            Log.w(TAG, "not a Service, not started: " + serviceClass);
        }
        return DOWNLOAD_REQUIRED;
    }

    /** True when every expansion file the code named (with its size) exists with that size. */
    static boolean expansionFilesPresent(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Map<String, Long> named = Helpers.getNamedFiles();
        if (named.isEmpty()) {
            File main = new File(Helpers.generateSaveFileName(context,
                    Helpers.getExpansionAPKFileName(context, true, pi.versionCode)));
            return main.isFile() && main.length() > 0;
        }
        for (Map.Entry<String, Long> e : named.entrySet()) {
            File f = new File(Helpers.generateSaveFileName(context, e.getKey()));
            if (!f.isFile() || f.length() != e.getValue()) {
                return false;
            }
        }
        return true;
    }

    /** Client side: forwards messages from the (local) service to the IDownloaderClient while connected. */
    private static class Stub implements IStub {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private boolean mConnected;
        private final Messenger mMessenger;

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            mClient = client;
            mServiceClass = serviceClass;
            mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (!mConnected || mClient == null) {
                        return;
                    }
                    switch (msg.what) {
                        case MSG_ONDOWNLOADSTATE_CHANGED:
                            mClient.onDownloadStateChanged(msg.arg1);
                            break;
                        case MSG_ONDOWNLOADPROGRESS:
                            mClient.onDownloadProgress((DownloadProgressInfo) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public Messenger getMessenger() {
            return mMessenger;
        }

        @Override
        public void connect(Context c) {
            if (mConnected) {
                return;
            }
            mConnected = true;
            final Messenger service = DownloaderServiceMarshaller.localService(c.getApplicationContext() != null
                    ? c.getApplicationContext() : c);
            Log.d(TAG, "connected to local stand-in for " + mServiceClass);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && mClient != null) {
                        mClient.onServiceConnected(service);
                    }
                }
            });
        }

        @Override
        public void disconnect(Context c) {
            mConnected = false;
        }
    }

    static void sendState(Messenger client, int state) {
        try {
            client.send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            Log.w(TAG, "client gone", e);
        }
    }
}
