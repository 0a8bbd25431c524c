/*
 * Downloads and checks the game's Google Play expansion (OBB) files, then reports each stage to
 * the game as a small JSON string through the Callable passed to start. start first checks whether
 * the configured main and patch files exist at their expected sizes. If they are missing it starts
 * the library's download service and receives progress and state changes through the
 * IDownloaderClient methods. If they exist and have not yet been checked, it runs a background CRC
 * check of every zip entry. The shared fields mActivity and mCallable are set by start and used by
 * every later callback, so start must run first.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.expansion.ltzipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

public class Googleplaydownloader extends ToolPlug implements IDownloaderClient {

    /**
     * Status codes sent to the game as the "status" field of every result string built by
     * buildResult.
     */
    public final int OBB_DOWNLOAD_NONE = 0;
    public final int OBB_DOWNLOAD_START = 1;
    public final int OBB_DOWNLOAD_PROCESSING = 2;
    public final int OBB_DOWNLOAD_FAIL = 3;
    public final int OBB_VERIFY_START = 4;
    public final int OBB_VERIFY_PROCESSING = 5;
    public final int OBB_VERIFY_FAIL = 6;
    public final int OBB_VERIFY_COMPLETE = 7;
    public final int OBB_DOWNLOAD_CANCEL = 8;
    /**
     * Preference key under which the value "1" is stored once the files have passed the CRC check,
     * so later start calls skip it.
     */
    private final String OBB_STATUS = "obbStatus";
    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Proxy to the download service, built in onServiceConnected from the messenger the service
     * sends back.
     */
    private IDownloaderService mRemoteService;
    /**
     * Stub created in startDownload that receives service callbacks; it is disconnected when the
     * download completes or fails.
     */
    private IStub mDownloaderClientStub;
    /**
     * Cast to Activity in start and startDownload, so callers must pass an Activity.
     */
    private Context mActivity;
    private Callable mCallable;
    /**
     * Allows one automatic re-download after a failed check; set after the first retry so a second
     * failure reports OBB_VERIFY_FAIL.
     */
    private boolean isReDownload = false;
    /**
     * JSON array text of the checked file names, such as ["A","B"], returned with
     * OBB_VERIFY_COMPLETE.
     */
    private String mObbName;

    /**
     * 用于存放主/补 obb数据的数据结构
     */
    private static class XAPKFile {
        /**
         * True for the main file and false for the patch file; used by Helpers to build the
         * expected file name.
         */
        public boolean mIsMain;
        public int mFileVersion;
        public long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Index 0 is the main file and index 1 the patch file; both keep version and size 0 until init
     * fills them from properties.
     */
    private XAPKFile[] xAPKS = new XAPKFile[]{
            new XAPKFile(true, 0, 0),
            new XAPKFile(false, 0, 0)
    };

    /**
     * Last state reported by the download service; only written into the log lines of buildResult.
     */
    private int mState = 0;

    /**
     * Fills the two XAPKFile entries from the properties keys. A key that is empty or missing
     * leaves its value at 0, and the checks below treat a 0 version or size as the end of the file
     * list.
     */
    @Override
    public void init(Context ctx) {
        String obbFirstVer = PropertiesUtil.getPropertiesValue("obbFirstVer");
        if (!TextUtils.isEmpty(obbFirstVer)) {
            xAPKS[0].mFileVersion = Integer.valueOf(obbFirstVer);
        }

        String obbSecondVer = PropertiesUtil.getPropertiesValue("obbSecondVer");
        if (!TextUtils.isEmpty(obbSecondVer)) {
            xAPKS[1].mFileVersion = Integer.valueOf(obbSecondVer);
        }

        String obbFirstSize = PropertiesUtil.getPropertiesValue("obbFirstSize");
        if (!TextUtils.isEmpty(obbFirstSize)) {
            xAPKS[0].mFileSize = Long.valueOf(obbFirstSize);
        }

        String obbSecondSize = PropertiesUtil.getPropertiesValue("obbSecondSize");
        if (!TextUtils.isEmpty(obbSecondSize)) {
            xAPKS[1].mFileSize = Long.valueOf(obbSecondSize);
        }
    }

    /**
     * Entry point called by the game. It picks one of three paths: download when files are
     * missing, report OBB_VERIFY_COMPLETE at once when a previous check succeeded, or run
     * validateXAPKZipFiles. mObbName is filled by expansionFilesDelivered before the early
     * OBB_VERIFY_COMPLETE callback uses it.
     */
    @Override
    public void start(Context ctx, Callable<Object> callback, String param) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口");
        mActivity = ctx;
        mCallable = callback;
        if (!expansionFilesDelivered()) {   //判断obb文件是否下载
            //判断当前网路是否为移动网络
            int type = NetUtil.getNetWorkState(ctx);
            // When the network state equals 2, the user must confirm before the download starts;
            // cancelling sends OBB_DOWNLOAD_CANCEL. Any other state starts the download at once.
            if (type == 2) {
                final CustomAlertDialog alertDialog = new CustomAlertDialog((Activity) ctx);
                alertDialog.setTitle(ResUtil.getString(ctx, "lt_remind_text"));
                alertDialog.setMessage(ResUtil.getString(ctx, "lt_obb_download_remind_msg"));
                alertDialog.setPositiveButton(ResUtil.getString(ctx, "lt_continue_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });
                alertDialog.setNegativeButton(ResUtil.getString(ctx, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallable != null) {
                            mCallable.call(buildResult(OBB_DOWNLOAD_CANCEL));
                        }
                    }
                });

                alertDialog.create().show();
            } else {
                startDownload();
            }
        } else {
            String status = (String) SharedPreferencesUtil.get(ctx, "pritatixConfig", OBB_STATUS, "");
            // Only the stored value "1" counts as already verified; the default "" leads to a
            // fresh check.
            if ("1".equals(status)) {    //判断是否已经验证过了
                if (mCallable != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 回调OBB_VERIFY_COMPLETE");
                    mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                }
            } else {
                validateXAPKZipFiles();
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Starts the download service when the library reports that one is needed, and connects
        // the stub so progress reaches this object. If the class name cannot be found the
        // exception is only printed, so the game gets no callback on that path.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 开始下载");
            // Rebuilds an intent for the same activity class with the launch action and
            // categories. The notification PendingIntent then brings back the existing task
            // instead of a new one, because of NEW_TASK and CLEAR_TOP.
            Intent launchIntent = ((Activity) mActivity).getIntent();
            Intent intent = new Intent(mActivity, mActivity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intent.addCategory(category);
                }
            }

            // Build PendingIntent used to open this activity from
            // Notification Manager
            PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Request to start the download
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity,
                    pendingIntent,
                    GoogleplayDownloaderService.class);

            // NO_DOWNLOAD_REQUIRED means the library found nothing to fetch, so OBB_DOWNLOAD_NONE
            // is sent and no stub is created.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // Construct the Stub using the custom class
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleplayDownloaderService.class);

                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.connect(mActivity);
                }

                //下载前回调
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_START));
                }
            } else {
                //返回结果
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_NONE));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查各obb文件是否已存在，并记录obb文件名
     *
     * @return true if all expansion files exist
     */
    boolean expansionFilesDelivered() {
        // Returns false as soon as a configured file is missing or has the wrong size. Only when
        // it returns true is mObbName rebuilt.
        StringBuilder obbNameBuilder = new StringBuilder("[");   //新建StringBuilder用来保存obb文件名
        for (XAPKFile xf : xAPKS) {
            // A zero version or size ends the loop, so a patch file is checked only when the main
            // file is configured. With neither configured the method returns true and the name is
            // "[]".
            if (xf.mFileVersion == 0 || xf.mFileSize == 0) break;
            String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
                return false;
            obbNameBuilder.append("\"").append(fileName).append("\"").append(",");
        }

        // Removes the trailing comma left by the loop. For example "[\"A\",\"B\"," becomes
        // "[\"A\",\"B\"" and then "[\"A\",\"B\"]". With no names the last char is '[' and nothing
        // is removed.
        if (obbNameBuilder.charAt(obbNameBuilder.length() - 1) == ',')
            obbNameBuilder.deleteCharAt(obbNameBuilder.length() - 1);

        mObbName = obbNameBuilder.append("]").toString();   //获得obb文件名称

        return true;
    }

    /**
     * 校验zip包中的obb文件
     */
    void validateXAPKZipFiles() {
        // Runs the CRC check off the main thread. onPreExecute, onProgressUpdate and onPostExecute
        // run on the UI thread and forward the results to the game.
        AsyncTask<Object, DownloadProgressInfo, Boolean> task = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (mCallable != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 OBB_VERIFY_START");
                    mCallable.call(buildResult(OBB_VERIFY_START));
                }
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Repeats the existence and size check of expansionFilesDelivered before reading,
                // so a file deleted since then fails the check instead of throwing.
                StringBuilder obbNameBuilder = new StringBuilder("[");
                for (XAPKFile xf : xAPKS) {
                    if (xf.mFileSize == 0 || xf.mFileVersion == 0) break;
                    String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
                        return false;
                    obbNameBuilder.append("\"").append(fileName).append("\"").append(",");
                    // Turns the bare file name into the full storage path that ZipResourceFile
                    // opens.
                    fileName = Helpers.generateSaveFileName(mActivity, fileName);
                    ZipResourceFile zrf;
                    // One 256 KiB read buffer per file, reused for every entry.
                    byte[] buf = new byte[1024 * 256];
                    DataInputStream dis = null;
                    try {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                        /**
                         * First calculate the total uncompressed length
                         */
                        long totalUncompressedLength = 0;
                        // The sum of all uncompressed entry lengths is the denominator for the
                        // check progress, across all entries of this file.
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalUncompressedLength += entry.mUncompressedLength;
                        }
                        long totalBytesRemaining = totalUncompressedLength;
                        /**
                         * Then calculate a CRC for every file in the
                         * Zip file, comparing it to what is stored in
                         * the Zip directory. Note that for compressed
                         * Zip files we must extract the contents to
                         * do this comparison.
                         */
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are skipped; their bytes are not read
                            // or counted in progress.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                                while (length > 0) {
                                    // Reads at most one buffer at a time. An entry of 600000 bytes
                                    // is read as 262144, 262144 and 75712 bytes. readFully throws
                                    // IOException if the stream ends early, which fails the check.
                                    int seek = (int) (length > buf.length ? buf.length : length);
                                    dis.readFully(buf, 0, seek);
                                    crc.update(buf, 0, seek);
                                    length -= seek;
                                    totalBytesRemaining -= seek;
                                    //校验文件进度回调
                                    publishProgress(new DownloadProgressInfo(totalUncompressedLength, totalUncompressedLength - totalBytesRemaining, 0, 0));
                                }

                                // A mismatch returns false at once. The finally block then closes
                                // the still-open stream, because dis has not yet been reset to
                                // null.
                                if (crc.getValue() != entry.mCRC32) {
                                    BaseUtil.logDebugMsg("Googleplaydownloader", "CRC does not match for entry: " + entry.mFileName);
                                    return false;
                                }
                                dis.close();
                            }
                            // Reset after each entry so the finally block does not close an
                            // already closed stream again.
                            dis = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        try {
                            if (dis != null) {
                                dis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Same comma trimming and bracket closing as in expansionFilesDelivered.
                if (obbNameBuilder.charAt(obbNameBuilder.length() - 1) == ',')
                    obbNameBuilder.deleteCharAt(obbNameBuilder.length() - 1);
                mObbName = obbNameBuilder.append("]").toString();   //获得obb文件名称
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                DownloadProgressInfo info = values[0];

                //回调接口校验进度
                if (mCallable != null) {
                    // Percent from integer division of the long values; 50 of 200 bytes gives 25.
                    mCallable.call(buildResult(OBB_VERIFY_PROCESSING, (info.mOverallProgress * 100) / info.mOverallTotal));
                }

                super.onProgressUpdate(info);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The verified flag is written only inside the mCallable null check, so a check
                // with no callback is run again on the next start.
                if (result) {
                    if (mCallable != null) {
                        mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                        SharedPreferencesUtil.put(mActivity, "pritatixConfig", OBB_STATUS, "1");
                    }
                } else {
                    // On failure each configured file that still exists at the expected size is
                    // deleted, so the retry below finds it missing and downloads it again.
                    for (XAPKFile xf : xAPKS) {
                        String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                        if (Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false)) {  //判断文件是否存在，存在则删除
                            new File(Helpers.generateSaveFileName(mActivity, fileName)).delete();
                        }
                    }

                    // The retry calls start, which sees the files gone and begins a new download.
                    // The flag is set after start returns, so only the next failed check reaches
                    // OBB_VERIFY_FAIL.
                    if (!isReDownload) {
                        start(mActivity, mCallable, null);
                        isReDownload = true;
                    } else {
                        if (mCallable != null) {
                            mCallable.call(buildResult(OBB_VERIFY_FAIL));
                        }
                    }
                }

                super.onPostExecute(result);
            }
        };

        // The parameter object is not read by doInBackground.
        task.execute(new Object());
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Registers the stub's messenger with the service so state and progress updates come back
        // to onDownloadStateChanged and onDownloadProgress. This relies on the stub created in
        // startDownload.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * 下载状态变化，状态值为 IDownloaderClient 中的 STATE_* 常量
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // The state is stored before the switch so that the buildResult log lines in each case
        // show it.
        mState = newState;
        switch (newState) {
            case STATE_COMPLETED:
                //下载完成 断开服务后校验obb文件
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }

                // After a finished download the service is disconnected first, and then the files
                // are checked. The outcome reaches the game as OBB_VERIFY_COMPLETE, a retry, or
                // OBB_VERIFY_FAIL.
                validateXAPKZipFiles();
                break;

            // The numeric states grouped here, like those in the next group, report
            // OBB_DOWNLOAD_FAIL and disconnect. States in neither group only update mState.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
                //下载被阻断 回调
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }

                //断开下载service
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;

            case 15:
            case STATE_FAILED_FETCHING_URL:
            case 17:
            case 18:
            case STATE_FAILED:
                //下载失败 回调
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }

                //断开下载service
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        //下载中 回调进度
        if (mCallable != null) {
            // Same integer percent as the check progress, taken from the service's overall
            // counters.
            mCallable.call(buildResult(OBB_DOWNLOAD_PROCESSING, (progress.mOverallProgress * 100) / progress.mOverallTotal));
        }
    }

    /**
     * Status and progress are written as quoted strings, for example
     * {"status":"2","progress":"25"}. The logged copy also carries mState, but the returned string
     * does not.
     */
    private String buildResult(int status, long progress) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"progress\":\"%d\",\"state\":%d}", status, progress, mState));
        return String.format("{\"status\":\"%d\",\"progress\":\"%d\"}", status, progress);
    }

    /**
     * Result with only the status code, for example {"status":"8"} for a cancel.
     */
    private String buildResult(int status) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"state\":%d}", status, mState));
        return String.format("{\"status\":\"%d\"}", status);
    }

    /**
     * obbName is inserted without quotes because it is already JSON array text such as ["A"]. The
     * result is {"status":"7","obbName":["A"]}.
     */
    private String buildResult(int status, String obbName) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"obbName\":%s,\"state\":%d}", status, obbName, mState));
        return String.format("{\"status\":\"%d\",\"obbName\":%s}", status, obbName);
    }

    /**
     * Mounts an OBB through StorageManager. When the listener reports MOUNTED and the file is
     * mounted, it logs the mount path check for a file inside.
     */
    private void extractObb(final String obbFilePath) {
        final StorageManager storageManager =
                (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);

        storageManager.mountObb(obbFilePath, "",
                new OnObbStateChangeListener() {
                    @Override
                    public void onObbStateChange(String path, int state) {
                        // The listener may be called with other states, such as unmount or error
                        // states; only MOUNTED is handled.
                        if (state == OnObbStateChangeListener.MOUNTED) {
                            if (storageManager.isObbMounted(obbFilePath)) {
                                Log.d("Main", "Mounted successful");
                                final String mountPath =
                                        storageManager.getMountedObbPath(obbFilePath);
                                Log.d("Main", "File exist: " +
                                        new File(mountPath + "/file.zip/file.apk").exists());
                            }
                        }
                    }
                });
    }
}
