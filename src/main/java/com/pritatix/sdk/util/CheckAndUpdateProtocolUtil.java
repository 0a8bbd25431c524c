/*
 * Keeps protocol HTML pages cached in the app's files directory in step with a remote static host.
 * checkLocalFiles downloads a single page only when its local copy is missing. checkVersion
 * fetches a JSON switch document on a background thread; when the running version code is listed
 * for the game, it re-downloads the protocol, tips and license pages, and only after all of them
 * succeed does it store the newer privacy and license numbers in shared preferences. Both paths
 * build a map from absolute local path to remote URL and hand it to downloadHtml, which fetches
 * the entries one at a time on its own thread and reports a single Boolean. dirCopy and fileCopy
 * are standalone recursive copy helpers.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CheckAndUpdateProtocolUtil {
    public static String TAG = "CheckAndUpdateProtocolUtil";
    public static final String PRIVACY_CODE_KEY = "privacy_code_key";
    public static final String LICENSE_CODE_KEY = "license_code_key";

    /**
     * Game and channel are read from PropertiesUtil once, when the singleton is built. mGame then
     * picks the game's entry in the JSON and the game-specific page paths.
     */
    private String mGame;
    private String mChannelNo;

    private CheckAndUpdateProtocolUtil(){
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation
     * creates INSTANCE exactly once without explicit locking.
     */
    private static class CheckAndUpdateProtocolUtilHolder {
        private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();
    }

    public static CheckAndUpdateProtocolUtil getInstance() {
        return CheckAndUpdateProtocolUtilHolder.INSTANCE;
    }

    /**
     * localPath is appended both to the files directory and to the host base, so it must begin
     * with a separator; for example, "/a/b.html" becomes filesDir + "/a/b.html". An existing file
     * is never refreshed here, and any exception is printed and swallowed.
     */
    public void checkLocalFiles(Context context, String localPath) {//检查本地协议
        try {
            WeakReference<Context> reference_act = new WeakReference<>(context);
            // The context is read back through a weak reference. A null result is turned into an
            // exception that the catch below prints.
            final Context activity = reference_act.get();
            if (activity == null){
                throw new NullPointerException("Activity is shutdown!");
            }

            File file = new File(activity.getFilesDir().getAbsolutePath() +  localPath);
            if (!file.exists()) {
                Map<String, String> map = new HashMap<>();
                map.put(file.getAbsolutePath(), "https://static.example" + localPath);
                if (map.size() > 0){
                    // The callback only logs on success. A failed download is reported only by
                    // downloadHtml's own log line.
                    downloadHtml(activity, map, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if(aBoolean) {
                                BaseUtil.logDebugMsg(TAG, "本地协议文件完成缓存操作");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; all work happens on a new thread. That thread holds the context only weakly
     * and reads it after the network call, so it gets null if the context has been collected by
     * then.
     */
    public void checkVersion(Context context){//检查协议版本
        Log.e("matl", "=>>>>>>>>>>>>>>>>>>>>>>>开始检查更新>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        WeakReference<Context> reference_act = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result_json = HttpUtils.get("https://static.example"
                        + new UrlChangeHtmlContentUtil(mGame).getSwitchPath(), "");
                // A blank response, or one containing the network-error message, skips the update
                // without any log.
                if(!PreCheck.isAnyBlank(result_json)
                        && !result_json.contains("网络请求异常，请稍后重试")){
                    try {
                        final Context activity = reference_act.get();
                        if (activity == null){
                            throw new NullPointerException("Activity is shutdown!");
                        }
                        // The JSON must be an object keyed by game name, each holding a map of
                        // string fields. With a raw Map type, Gson turns a JSON number into a
                        // Double, which would fail at the String reads below and end in the catch.
                        Map<String, Map<String, String>> data = new Gson().fromJson(result_json, Map.class);
                        Map<String, String> game_data = data.get(mGame);
                        if(game_data != null && game_data.size() > 0){
                            //判断游戏版本
                            String aGameVersion = game_data.get("aGameVersion");
                            String privacy = game_data.get("privacy");
                            String license = game_data.get("license");
                            // hasTips and hasLicense must both be present, or equals throws and
                            // the catch aborts the check. The value "1" selects the game's own
                            // page; anything else falls back to the "common" page.
                            boolean hasTips = game_data.get("hasTips").equals("1");
                            String tipsGame = hasTips ? mGame : "common";
                            boolean hasLicense = game_data.get("hasLicense").equals("1");
                            String licenseGame = hasLicense ? mGame : "common";
                            // The "no update needed" log only fires when one of these three fields
                            // is blank. An unmatched version code falls through silently.
                            if(!PreCheck.isAnyBlank(aGameVersion)
                                    && !PreCheck.isAnyBlank(privacy)
                                    && !PreCheck.isAnyBlank(license)) {
                                // The version code is wrapped in commas so that only a whole entry
                                // matches. For example, ",12,13," contains ",12," for version 12,
                                // but version 1 gives ",1," and does not match. The list therefore
                                // needs a leading and a trailing comma, or its first and last
                                // entries never match.
                                String aplVersion = "," +
                                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
                                        + ",";
                                if (aGameVersion.contains(aplVersion)) {//匹配成功说明更新

                                    final Set<String> isNeedRefkeys = new HashSet<>();
                                    final Map<String, String> linkFileList = new HashMap<>();

                                    // Whenever the version matches, all three pages are
                                    // re-downloaded, whatever the privacy and license numbers say.
                                    // Each entry is keyed by its absolute local path, so two pages
                                    // resolving to the same file collapse into one download.
                                    String protoLocalPath = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 1).getHtmlPath(mGame);
                                    linkFileList.put(new File(activity.getFilesDir().getAbsolutePath() +  protoLocalPath).getAbsolutePath(), "https://static.example" + protoLocalPath);
                                    String tipsLocalPath = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 4).getHtmlPath(tipsGame);
                                    linkFileList.put(new File(activity.getFilesDir().getAbsolutePath() +  tipsLocalPath).getAbsolutePath(), "https://static.example" + tipsLocalPath);
                                    String licenseLocalPath = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 3).getHtmlPath(licenseGame);
                                    linkFileList.put(new File(activity.getFilesDir().getAbsolutePath() +  licenseLocalPath).getAbsolutePath(), "https://static.example" + licenseLocalPath);

                                    //本地已记录的协议版本号
                                    String privacyCode = (String) SharedPreferencesUtil.get(activity, PRIVACY_CODE_KEY, "1");
                                    if (Integer.valueOf(privacy) > Integer.valueOf(privacyCode)) {
                                        isNeedRefkeys.add("privacy");//隐私协议更新
                                    }
                                    String licenseCode = (String) SharedPreferencesUtil.get(activity, LICENSE_CODE_KEY, "1");
                                    if (Integer.valueOf(license) > Integer.valueOf(licenseCode)) {
                                        isNeedRefkeys.add("license");//使用条款更新
                                    }
                                    if (linkFileList.size() > 0){
                                        downloadHtml(activity, linkFileList, new Callable<Boolean>() {
                                            @Override
                                            public void call(Boolean aBoolean) {
                                                // Preferences are written only when every download
                                                // succeeded. After a partial failure, the old
                                                // numbers remain and the next check tries again.
                                                if(aBoolean) {
                                                    BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成~");
                                                    if(isNeedRefkeys.contains("privacy")){
                                                        // Besides storing the new privacy number, this
                                                        // branch resets a boolean flag under its own key to
                                                        // false.
                                                        SharedPreferencesUtil.put(activity, PRIVACY_CODE_KEY, privacy);
                                                        SharedPreferencesUtil.put(activity, "policy_exist_type_23", false);
                                                    }
                                                    if(isNeedRefkeys.contains("license")){
                                                        // Stores the new license number and sets a flag,
                                                        // kept under a separate preferences file name and
                                                        // key, to false.
                                                        SharedPreferencesUtil.put(activity, LICENSE_CODE_KEY, license);
                                                        SharedPreferencesUtil.put(activity, "protocol_exist_file", "protocol_exist_type", false);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }else{
                                BaseUtil.logDebugMsg(TAG, "协议版本无需更新");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing, and never calls back, for a null or empty map. Otherwise the callback runs on
     * the worker thread, not the caller's thread. Entries follow HashMap iteration order.
     */
    private void downloadHtml(Context context, Map<String, String> linkFileList, Callable<Boolean> callable){
        if(linkFileList != null && linkFileList.size() > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 全部下载成功才回调 true，任一失败即停止并回调 false
                    boolean result = false;
                    for(Map.Entry<String, String> entry : linkFileList.entrySet()){
                        try {
                            // Parent directories are created first because the download writes
                            // straight to the target path.
                            if (!new File(entry.getKey()).getParentFile().exists()) {
                                new File(entry.getKey()).getParentFile().mkdirs();
                            }
                            // Passes a 5000 timeout; a null return counts as a failed download.
                            if (HttpUtils.httpGetFile(entry.getKey(), entry.getValue(), 5000) == null){
                                throw new Exception("下载失败");
                            }
                            BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载成功");
                            result = true;
                        }catch (Exception e){
                            e.printStackTrace();
                            BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载失败");
                            result = false;
                            break;
                        }
                    }
                    if(callable != null){
                        callable.call(result);
                    }
                }
            }).start();
        }
    }

    /**
     * 拷贝文件夹到指定目录,如果目标为文件则失败
     *
     * @param srcPath 源目录
     * @param desPath 目标目录
     * @throws IOException
     */
    public static void dirCopy(String srcPath, String desPath) throws IOException {
        File file = new File(srcPath);
        File desFile = new File(desPath);
        if (!desFile.exists()) {
            desFile.mkdirs();
        }

        File[] childenFs = file.listFiles();
        for (File f : childenFs) {
            if (f.isFile()) {
                fileCopy(f.getPath(), desPath + File.separator + f.getName());
            } else {
                dirCopy(f.getPath(), desPath + File.separator + f.getName());
            }

        }
    }

    /**
     * 拷贝文件，目标为文件，若存在，则覆盖
     *
     * @param srcPath 源文件路径
     * @param desPath 目标文件路径
     * @throws IOException
     */
    public static void fileCopy(String srcPath, String desPath) throws IOException {
        File srcFile = new File(srcPath);
        File desFile = new File(desPath);
        try (InputStream is = new BufferedInputStream(new FileInputStream(srcFile));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(desFile))) {
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
        }
    }

}
