/* Stand-in for the APK-expansion downloader library's DownloaderServiceMarshaller: CreateProxy wraps the
 * service Messenger; onClientUpdated sends the client's Messenger to it. The local "service" behind the
 * Messenger (no download is done here) answers with one state: STATE_COMPLETED when the expansion files
 * the code names are in place, otherwise STATE_FAILED_FETCHING_URL. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    private static final String TAG = "DownloaderServiceMarshaller";

    static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                m.replyTo = clientMessenger;
                try {
                    msg.send(m);
                } catch (RemoteException e) {
                    Log.w(TAG, "service gone", e);
                }
            }
        };
    }

    /** The local service end a connected stub hands to its client. */
    static Messenger localService(final Context context) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_REQUEST_CLIENT_UPDATE || msg.replyTo == null) {
                    return;
                }
                boolean present;
                try {
                    present = DownloaderClientMarshaller.expansionFilesPresent(context);
                } catch (PackageManager.NameNotFoundException e) {
                    present = false;
                }
                DownloaderClientMarshaller.sendState(msg.replyTo, present
                        ? IDownloaderClient.STATE_COMPLETED : IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }
        });
    }
}
