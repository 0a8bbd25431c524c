/*
 * Shares text, a link or a local image file through the system send chooser once write-storage
 * permission is granted, and reports the outcome to the callback given to share as a JSON string
 * with status and message keys. init must run first, because it stores the context that share
 * later casts to Activity and registers this plug for PlugManager activity events, whose handlers
 * here do nothing. Inside the grant handler the app check, parameter parsing, intent building and
 * result report run in sequence, and each failure path reports its own status and returns early.
 * getImageContentUri turns a file path into the Uri attached to photo shares.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LineinsSocial extends SocialPlug implements PlugManager.IActivityActionListener {

    /**
     * Set by init; share casts it to Activity, so it has to be an Activity instance or share
     * throws ClassCastException.
     */
    private Context mActivity;
    /**
     * Callback of the latest share call; the grant handler reads this field rather than the
     * parameter, so a second share call redirects the result of an earlier pending one.
     */
    private Callable<String> mShareCallable;

    @Override
    public void init(Context activity) {
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = activity;
    }

    @Override
    public void share(final String params, Callable<String> callable) {

        mShareCallable = callable;
        // Nothing below runs unless PermissionUtil calls onPermissionGranted; every result reaches
        // the caller only through mShareCallable from inside that callback.
        PermissionUtil.requestPermission((Activity) mActivity,
            PermissionUtil.CODE_WRITE_EXTERNAL_STORAGE,
            ResUtil.getString(mActivity, "lt_request_permission_msg"),
            new PermissionUtil.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Map<String, String> retMap = new HashMap<>();
                    try {
                        //判断是否安装分享应用
                        boolean isHasLine =
                            ApkUtil.hasInstallApp(mActivity, "jp.naver.line.android");
                        boolean isHasIns =
                            ApkUtil.hasInstallApp(mActivity, "com.instagram.android");
                        // Status 2 is reported only when neither target app is installed; one of
                        // them is enough to go on, and the intent names no package, so the system
                        // chooser picks the receiver.
                        if (!(isHasLine || isHasIns)) {
                            Toast.makeText(mActivity,
                                ResUtil.getString(mActivity, "lt_no_line_ins_app"),
                                Toast.LENGTH_LONG).show();
                            retMap.put("status", "2");
                            retMap.put("message", "未安装Line或者ins");
                            mShareCallable.call(JsonUtil.getInstance().toJson(retMap));
                            return;
                        }

                        //分享信息处理，发起分享
                        ShareBean bean = parseShareBean(params);
                        //解析出错
                        if (bean == null) {
                            // A null bean from parseShareBean is reported as status 3, the same
                            // code used below for an unrecognized share type.
                            Toast.makeText(mActivity,
                                ResUtil.getString(mActivity, "lt_data_format_msg"),
                                Toast.LENGTH_LONG).show();
                            retMap.put("status", "3");
                            retMap.put("message", "参数解析异常");
                            mShareCallable.call(JsonUtil.getInstance().toJson(retMap));
                            return;
                        }
                        // One ACTION_SEND intent serves all three types and only the MIME type and
                        // extra differ; for example type "link" sends getLinkUrl as EXTRA_TEXT
                        // with text/plain.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        String shareType = bean.getType();
                        if ("text".equals(shareType)) {
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, bean.getDescription());
                            mActivity.startActivity(intent);
                        } else if ("link".equals(shareType)) {
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, bean.getLinkUrl());
                            mActivity.startActivity(intent);
                        } else if ("photo".equals(shareType)) {
                            intent.setType("image/*");
                            Uri uri = getImageContentUri(mActivity, bean.getPhotoUri());
                            // Null means the path does not exist, is not a regular file, or could
                            // not be mapped to a Uri; all of these report status 5.
                            if (uri == null) {
                                retMap.put("status", "5");
                                retMap.put("message", "图片解析失败");
                                Toast.makeText(mActivity, "photo is not exists",
                                    Toast.LENGTH_LONG).show();
                                mShareCallable.call(JsonUtil.getInstance().toJson(retMap));
                                return;
                            }
                            BaseUtil.logDebugMsg("com.pritatix.sdk.oversea",
                                "分享图片地址为：" + uri.toString());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Content Uris need the read-grant flag so the receiving app may open
                            // the stream; file Uris from versions before N are sent without it.
                            if (uri.toString().startsWith("content")) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            mActivity.startActivity(intent);
                        } else {
                            retMap.put("status", "3");
                            retMap.put("message", "参数解析异常");
                            mShareCallable.call(JsonUtil.getInstance().toJson(retMap));
                            return;
                        }
                        // Status 1 means the chooser was started, not that sharing finished, since
                        // startActivity returns without waiting for the target app.
                        retMap.put("status", "1");
                        retMap.put("message", "分享成功");
                        mShareCallable.call(JsonUtil.getInstance().toJson(retMap));
                    } catch (Exception e) {
                        // Status 4 covers any exception thrown above, such as no activity able to
                        // handle the intent, with the exception text appended to the message.
                        retMap.put("status", "4");
                        retMap.put("message", "分享异常：" + e.getMessage());
                        mShareCallable.call(JsonUtil.getInstance().toJson(retMap));
                        e.printStackTrace();
                    }
                }
            }, 1);
    }

    /**
     * 创建符合条件的图片uri
     */
    public static Uri getImageContentUri(Context context, String filename) {
        // Returns null for a missing path, a directory, or any exception thrown while building the
        // Uri; callers treat null as failure.
        File f = null;
        try {
            f = new File(filename);
            if (!f.exists() || !f.isFile()) {
                return null;
            }
            // From Android N on, the Uri comes from FileProvider under the authority package name
            // plus ".lineins.fileprovider", which must match a provider declared in the manifest,
            // or getUriForFile throws and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".lineins.fileprovider", f);
            } else {
                return Uri.fromFile(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
