/*
 * Android runtime-permission helper for the SDK. It reads JSON text from assets or a file path,
 * and maps manifest permissions to group names such as PHONE or STORAGE. showPrivacyPermissionTip
 * shows one confirm dialog for each pending permission that has privacy config, then reports
 * agreed and disagreed lists once every dialog is answered. requestPermission turns a bitmask code
 * into permissions and stores its code, message and callbacks in static fields that
 * onRequestPermissionsResult reads, so the host Activity must forward its result there, and only
 * the latest request is tracked. Denials lead to a retry dialog or a settings dialog; cancelling
 * either ends the process.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PermissionConfirmDialog;
import com.pritatix.sdk.view.PermissionRemindDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 权限工具类。
 */
public class PermissionUtil {
    /**
     * Log tag passed to the BaseUtil logging calls.
     */
    private static final String TAG = "com.pritatix.sdk";
    /**
     * Code of the latest request that reached the system dialog; onRequestPermissionsResult
     * ignores results carrying any other code. It is not updated when requestPermission finds
     * nothing to ask for.
     */
    private static int mRequestCode;
    /**
     * Message shown again in the retry or settings dialog after a denial.
     */
    private static String mMessage;
    /**
     * Request code used when opening the app-details settings screen. Every requestPermission call
     * on API 23+ with a non-null activity overwrites it, even when nothing ends up requested.
     */
    private static int mGotoSetCode;
    /**
     * Callback of the latest system request; a later request replaces it before the earlier result
     * arrives.
     */
    private static PermissionGrant mPermissionGrant;
    /**
     * Optional denial callback; it may be null, and then denials always lead to a dialog.
     */
    private static PermissionDenied mPermissionDenied;
    /**
     * Each code is a single bit whose position is the index into requestPermissions. For example
     * CODE_CAMERA 16 is 1<<4, which is index 4, CAMERA. Codes can be OR-ed: 16|32 = 48 asks for
     * camera and fine location together.
     */
    public static final int CODE_RECORD_AUDIO = 1; //录音
    public static final int CODE_GET_ACCOUNTS = 2; //读取联系人
    public static final int CODE_READ_PHONE_STATE = 4; //获取 phone 状态
    public static final int CODE_CALL_PHONE = 8; //拨打电话
    public static final int CODE_CAMERA = 16; //相机
    public static final int CODE_ACCESS_FINE_LOCATION = 32; //访问精确的位置
    public static final int CODE_ACCESS_COARSE_LOCATION = 64; //访问大致的位置
    public static final int CODE_READ_EXTERNAL_STORAGE = 128; //读取外存储
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 256; //写外存储
    public static final int CODE_SEND_SMS = 512; //发送短信
    /**
     * Read as a bitmask by requestPermission, 100 = 64+32+4 sets bits 2, 5 and 6. It therefore
     * requests READ_PHONE_STATE, ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
     */
    public static final int CODE_MULTI_PERMISSION = 100; //多个权限
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO; //录音
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS; //获取账号，读取联系人
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE; //获取手机状态
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE; //拨打电话
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;    //权限相机
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;   //访问精确的位置
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;   //访问大致的位置
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;  //读外存储（sd卡）
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;   //写外存储（sd卡）
    public static final String PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;  //发送短信
    /**
     * The order must stay in step with the CODE_ constants, or a code will request a different
     * permission. With ten entries, bits above 9 in a request code are ignored.
     */
    private static final String[] requestPermissions = {  //申请权限的数组，下标对应请求码中的二进制位
            PERMISSION_RECORD_AUDIO, PERMISSION_GET_ACCOUNTS, PERMISSION_READ_PHONE_STATE,
            PERMISSION_CALL_PHONE, PERMISSION_CAMERA, PERMISSION_ACCESS_FINE_LOCATION,
            PERMISSION_ACCESS_COARSE_LOCATION, PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE,
            PERMISSION_SEND_SMS
    };
    /**
     * Permission groups used by both group-name lookups below. The lookups test the groups in this
     * order and take the first that contains the permission.
     */
    private static final String[] PHONE = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};
    private static final String[] STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] MICROPHONE = new String[]{Manifest.permission.RECORD_AUDIO};
    private static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    private static final String[] CONTACTS = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    private static final String[] SMS = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS};
    private static final String[] CALENDAR = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static final String[] SENSORS = new String[]{Manifest.permission.BODY_SENSORS};
    /**
     * Keys of the map passed to the showPrivacyPermissionTip callback; each maps to a String array
     * of permissions.
     */
    public static final String AGREE_PERMISSION = "AGREE"; //同意的权限
    public static final String DISAGREE_PERMISSION = "DISAGREE"; //不同意的权限

    /**
     * 读取assets下json文件
     */
    public static String readJsonFile(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // try-with-resources closes the reader and the asset stream even when reading fails.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    // readLine drops line terminators, so the lines are joined with no separator
                    // between them.
                    stringBuilder.append(line);
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and the caller gets whatever was read so far, possibly an
            // empty string, never null.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 读取指定路径下json文件
     */
    public static String readJsonFile(String file_path) {
        try {
            File file = new File(file_path);
            FileReader fileReader = new FileReader(file);

            // The bytes are decoded as UTF-8 one char at a time. The platform default charset is
            // not used.
            Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8");//解决乱码
            int ch = 0;
            StringBuffer stringBuffer = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                stringBuffer.append((char) ch);
            }
            fileReader.close();
            reader.close();

            return stringBuffer.toString();//返回读取出来的json文件
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the asset version, any failure here returns null rather than a partial string.
        return null;
    }

    /**
     * 获取手机APP需要的危险权限
     */
    public static String getDangerousPermissions(Context context) {
        List<String> stringList = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        try {
            PackageManager pm = context.getPackageManager();
            // requestedPermissions lists every permission the app declares in its manifest.
            PackageInfo pack = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permission = pack.requestedPermissions;
            BaseUtil.d(TAG,Arrays.asList(permission).toString());
            if (permission != null) {
                // Permissions outside all groups are skipped, so normal permissions never reach
                // the output.
                for (String perm : permission) {
                    if (Arrays.asList(PHONE).contains(perm)) {
                        stringList.add("PHONE");
                    } else if (Arrays.asList(STORAGE).contains(perm)) {
                        stringList.add("STORAGE");
                    } else if (Arrays.asList(LOCATION).contains(perm)) {
                        stringList.add("LOCATION");
                    } else if (Arrays.asList(MICROPHONE).contains(perm)) {
                        stringList.add("MICROPHONE");
                    } else if (Arrays.asList(CAMERA).contains(perm)) {
                        stringList.add("CAMERA");
                    } else if (Arrays.asList(CONTACTS).contains(perm)) {
                        stringList.add("CONTACTS");
                    } else if (Arrays.asList(SMS).contains(perm)) {
                        stringList.add("SMS");
                    } else if (Arrays.asList(CALENDAR).contains(perm)) {
                        stringList.add("CALENDAR");
                    } else if (Arrays.asList(SENSORS).contains(perm)) {
                        stringList.add("SENSORS");
                    }
                }
            }
            // The HashSet removes repeated groups, for example READ and WRITE storage both give
            // STORAGE. The output order then follows set iteration, not manifest order.
            Set<String> permissionSet = new HashSet<>(stringList);
            stringList.clear();
            stringList.addAll(permissionSet);
            for (String perm : stringList) {
                stringBuffer.append(perm + ",");
            }
            String permissions = stringBuffer.toString();
            // No dangerous permission declared gives an empty string.
            if (TextUtils.isEmpty(permissions)) {
                return "";
            }
            // Drops the trailing comma: "STORAGE,CAMERA," becomes "STORAGE,CAMERA".
            return permissions.substring(0, permissions.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as the package lookup throwing, is reported as an empty result.
            return "";
        }
    }

    /**
     * 获取危险权限的名称
     *
     * @param context    activity
     * @param permission permission
     */
    public static String getPermissionByDangerous(Context context, String permission) {
        try {
            // A blank permission returns "" without searching the groups.
            if (PreCheck.isAnyBlank(permission)) {
                return "";
            }
            if (Arrays.asList(PHONE).contains(permission)) {
                return "PHONE";
            } else if (Arrays.asList(STORAGE).contains(permission)) {
                return "STORAGE";
            } else if (Arrays.asList(LOCATION).contains(permission)) {
                return "LOCATION";
            } else if (Arrays.asList(MICROPHONE).contains(permission)) {
                return "MICROPHONE";
            } else if (Arrays.asList(CAMERA).contains(permission)) {
                return "CAMERA";
            } else if (Arrays.asList(CONTACTS).contains(permission)) {
                return "CONTACTS";
            } else if (Arrays.asList(SMS).contains(permission)) {
                return "SMS";
            } else if (Arrays.asList(CALENDAR).contains(permission)) {
                return "CALENDAR";
            } else if (Arrays.asList(SENSORS).contains(permission)) {
                return "SENSORS";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for permissions in no group and after an exception; callers receive "" in both
        // cases.
        return "";
    }

    /**
     * 隐私协议对弹框处理
     *
     * @param context          activity
     * @param permissions      permissions
     * @param permissionCallBack permissionCallBack
     */
    public static void showPrivacyPermissionTip(Context context, String[] permissions, final Callable permissionCallBack) {
        // A null message makes each dialog show the description from the privacy config instead.
        showPrivacyPermissionTip(context, null, permissions, permissionCallBack);
    }

    /**
     * 隐私协议对弹框处理
     *
     * @param context          activity
     * @param msg              show message
     * @param permissions      permissions
     */
    public static void showPrivacyPermissionTip(Context context, String msg, String[] permissions, final Callable permissionCallBack) {
        // An empty or null list calls back with null instead of a result map.
        if (permissions == null || permissions.length <= 0) {
            BaseUtil.logErrorMsg(TAG, "======= permissions is null ======");
            if (permissionCallBack != null) {
                permissionCallBack.call(null);
            }
            return;
        }
        //检查版本
        final Map<String, String[]> resultMap = new HashMap<>();
        // Below API 23 permissions are granted at install time, so every permission is reported as
        // agreed and no dialog is shown.
        if (Build.VERSION.SDK_INT < 23) {
            if (permissionCallBack != null) {
                List<String> accsetperms = new ArrayList<String>();
                List<String> disagreeperms = new ArrayList<String>();
                accsetperms.addAll(Arrays.asList(permissions));
                resultMap.put(AGREE_PERMISSION, accsetperms.toArray(new String[Arrays.asList(permissions).size()]));
                resultMap.put(DISAGREE_PERMISSION, disagreeperms.toArray(new String[disagreeperms.size()]));
                permissionCallBack.call(resultMap);
            }
            return;
        }
        //最终返回的结果
        final List<String> accsetperms = new ArrayList<String>();
        final List<String> disagreeperms = new ArrayList<String>();
        //记录弹窗个数
        final Stack<Integer> nums = new Stack<Integer>();
        for (final String permission : permissions) {
            //已授予的权限直接同意
            if (hasPermission(context, permission)) {
                accsetperms.add(permission);
                continue;
            }
            // The group name is the key both for the remembered answer and for the privacy config
            // entry.
            String permName = getPermissionByDangerous(context, permission);
            //记忆已经处理过的tip
            if ((boolean) SharedPreferencesUtil.get(context,
                    permName, false)) {
                accsetperms.add(permission);
                continue;
            }
            //独立对隐私权限进行判断
            Map<String, PrivacyPermissionBean> permissionBeanMap = SdkConfigManager
                    .getInstanse().getPrivacyPermissionMap(context);
            final PermissionConfirmDialog permissionTip = new PermissionConfirmDialog(context);
            PrivacyPermissionBean permissionBean = permissionBeanMap.get(permName);
            // Groups without a config entry are agreed without asking.
            if (permissionBean == null) {
                accsetperms.add(permission);
                continue;
            }
            permissionTip.setTitle(ResUtil.getString(context, "lt_remind_text"));
            permissionTip.setIcon(permissionBean.getmIcon());
            // A caller-supplied message replaces the per-group description in every dialog.
            if (TextUtils.isEmpty(msg)) {
                permissionTip.setMsg(permissionBean.getmPerDesc());
            } else {
                permissionTip.setMsg(msg);
            }
            // Permissions are not merged by group. READ and WRITE storage, both pending, show two
            // dialogs.
            final PermissionConfirmDialog.PermissionTipListener permisstionTipListener = new PermissionConfirmDialog.PermissionTipListener() {
                @Override
                public void confirm() {
                    // Pop happens before the size test, so the last answer sees size 0 and
                    // delivers the result.
                    nums.pop();
                    accsetperms.add(permission);
                    if (nums.size() == 0 && permissionCallBack != null) {
                        resultMap.put(AGREE_PERMISSION, accsetperms.toArray(new String[accsetperms.size()]));
                        resultMap.put(DISAGREE_PERMISSION, disagreeperms.toArray(new String[disagreeperms.size()]));
                        permissionCallBack.call(resultMap);
                    }
                }

                @Override
                public void cancle() {
                    nums.pop();
                    disagreeperms.add(permission);
                    if (nums.size() == 0 && permissionCallBack != null) {
                        resultMap.put(AGREE_PERMISSION, accsetperms.toArray(new String[accsetperms.size()]));
                        resultMap.put(DISAGREE_PERMISSION, disagreeperms.toArray(new String[disagreeperms.size()]));
                        permissionCallBack.call(resultMap);
                    }
                }
            };
            permissionTip.setListener(permisstionTipListener);
            permissionTip.show();
            // The push follows show, so the count grows by one for each dialog actually shown.
            nums.push(1);
        }
        // This fires only when no dialog was shown. Example: A already granted and B with config
        // gives one dialog, and size 1 skips this. Confirming B later pops to 0 and reports AGREE
        // [A, B] with DISAGREE empty.
        if (nums.size() == 0 && permissionCallBack != null) {
            resultMap.put(AGREE_PERMISSION, accsetperms.toArray(new String[accsetperms.size()]));
            resultMap.put(DISAGREE_PERMISSION, disagreeperms.toArray(new String[disagreeperms.size()]));
            permissionCallBack.call(resultMap);
        }
    }

    //判断是否已获得指定权限
    private static boolean hasPermission(Context context, String permission) {
        Boolean granted = false;
        // checkCallingOrSelfPermission succeeds when either the calling process or this process
        // holds the permission.
        int perm = context.checkCallingOrSelfPermission(permission);
        if (perm == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
        return granted;
    }

    /**
     * 封装了请求权限的方法
     */
    public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, int mode, int setcode) {
        // No denial callback, so any denial leads to the retry or settings dialog.
        requestPermission(activity, requestCode, message, mode, setcode, grant, null);
    }

    public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, int mode) {
        // setcode 0 becomes the request code for the settings screen.
        requestPermission(activity, requestCode, message, grant, mode, 0);
    }

    public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant) {
        // Mode 0 asks the system directly with no prior dialog.
        requestPermission(activity, requestCode, message, grant, 0, 0);
    }

    public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant,
            PermissionDenied denied) {
        // Forwards with mode 0 and setcode 0, keeping the denial callback.
        requestPermission(activity, requestCode, message, 0, 0, grant, denied);
    }

    public static void requestPermission(Activity activity, int requestCode, String message, int mode, PermissionGrant grant,
            PermissionDenied denied) {
        // setcode 0 is used for the settings screen.
        requestPermission(activity, requestCode, message, mode, 0, grant, denied);
    }

    public static void requestPermission(Activity activity, int requestCode, String message, int mode, int setcode,
            PermissionGrant grant, PermissionDenied denied) {
        // Only reorders arguments into the full version below, which all overloads reach.
        requestPermission(activity, requestCode, message, grant, denied, mode, setcode);
    }

    /**
     * 按请求码的二进制位申请权限，mode为1时先弹权限说明框，为2时先弹确认框，其它直接申请
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message,
            PermissionGrant grant, PermissionDenied denied, int mode, int setcode) {
        // Below API 23, or when the app targets below 23, the grant callback runs at once, even if
        // activity is null. grant must be non-null here and at the final else.
        if (Build.VERSION.SDK_INT < 23 || (activity != null && activity.getApplicationInfo().targetSdkVersion < 23)) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        // A null activity on API 23+ returns with no callback at all.
        if (activity == null) {
            return;
        }
        // Stored before filtering, so it changes even when nothing is requested.
        mGotoSetCode = setcode;
        List<String> permissionList = new ArrayList<>();
        // Bit i of the code selects requestPermissions[i]. For example 48 = 0b110000 sets bits 4
        // and 5, giving CAMERA and ACCESS_FINE_LOCATION.
        for (int i = 0; i < requestPermissions.length; i++) {
            if ((requestCode >> i & 1) == 1) {
                permissionList.add(requestPermissions[i]);
            }
        }
        // If the lookup throws, for example Arrays.asList on a null array when the app declares
        // nothing, the list stays null. Every permission is then dropped below.
        List<String> declaredPermissions = null;
        try {
            declaredPermissions = Arrays.asList(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //只保留清单中已声明且尚未授予的权限
        Iterator<String> iterator = permissionList.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                    || declaredPermissions == null || !declaredPermissions.contains(permission)) {
                iterator.remove();
            }
        }
        // Only a non-empty list stores the static state that the result handler reads.
        if (permissionList.size() > 0) {
            final String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            mRequestCode = requestCode;
            mMessage = message;
            mPermissionGrant = grant;
            mPermissionDenied = denied;
            // Mode 1: PermissionRemindDialog explains the permissions, and its callback starts the
            // system request.
            if (mode == 1) {
                new PermissionRemindDialog().show(activity, permissions, new Callable() {
                    @Override
                    public void call(Object o) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                });
            } else if (mode == 2) {
                new CustomAlertDialog(activity).setTitle(ResUtil.getString(activity, "lt_remind_text"))
                        .setMessage(ResUtil.getString(activity, "lt_request_permission_msg")).setCancelable(false)
                        .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                }).create().show();
            } else {
                // Any other mode asks the system at once.
                activity.requestPermissions(permissions, requestCode);
            }
        } else {
            // Nothing left to ask, because everything is granted or undeclared, so the grant
            // callback runs directly. mRequestCode keeps its earlier value.
            grant.onPermissionGranted(requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes are left to the caller, so one Activity can route several
        // request kinds through this method.
        if (requestCode != mRequestCode) {
            return;
        }
        boolean allGranted = grantResults.length > 0; //结果为空表示请求被取消
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // The grant callback runs only when every result is granted.
        if (allGranted) {
            if (mPermissionGrant != null) {
                mPermissionGrant.onPermissionGranted(requestCode);
            }
            return;
        }
        //拒绝回调返回true时不再提示；请求被取消时没有可再申请的权限
        if (mPermissionDenied != null && mPermissionDenied.onPermissionDenied(requestCode) || permissions.length == 0) {
            return;
        }
        // Becomes false when any denied permission no longer offers a rationale, which the
        // platform reports after the user chose not to be asked again. That sends the user to
        // settings instead.
        boolean shouldShowRationale = true;
        for (int i = 0; i < permissions.length; i++) {
            //只看被拒绝的权限
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                shouldShowRationale = false;
            }
        }
        if (shouldShowRationale) {
            // The retry dialog re-requests with the same code, and the stored state is unchanged.
            // The next result comes back here, so the cycle repeats until granted or the user
            // cancels.
            showRationale(activity, requestCode, mMessage, permissions);
        } else {
            // The gameName property replaces the XXX placeholder in the resource text, which is
            // appended to the stored message.
            String gameName = PropertiesUtil.getPropertiesValue("gameName");
            gotoPermissionSettingRemind(activity,
                    mMessage + ResUtil.getString(activity, "lt_set_permission_msg").replace("XXX", gameName), permissions);
        }
    }

    public static void showRationale(final Activity activity, final int requestCode, String message, final String[] permissions) {
        // Confirm re-requests the same permissions under the same code.
        showPermissionsMessage(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.requestPermissions(permissions, requestCode);
            }
        });
    }

    private static void showPermissionsMessage(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new CustomAlertDialog(activity).setTitle(ResUtil.getString(activity, "lt_remind_text")).setMessage(message)
                .setCancelable(true).setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), listener)
                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling ends the app's own process rather than just closing the dialog.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create().show();
    }

    public static void checkDrawOverlays(Activity activity) {
        // The overlay settings screen opens only when the permission is missing; its result
        // arrives with request code 1.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
            activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + activity.getPackageName())), 1);
        }
    }

    public static void checkWriteSetting(Activity activity) {
        // Unlike checkDrawOverlays, there is no current-state check, so the screen opens on every
        // call from API 23 up, with result code 2.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS",
                    Uri.parse("package:" + activity.getPackageName())), 2);
        }
    }

    public static void gotoPermissionSetting(Activity activity) {
        if (Build.VERSION.SDK_INT >= 9) {
            // The result code is the setcode from the latest requestPermission call, 0 if none set
            // it.
            activity.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + activity.getPackageName())), mGotoSetCode);
        }
    }

    public static void gotoPermissionSettingRemind(final Activity activity, String message, String[] permissions) {
        // Opens app settings and shows a short toast hint. The dialog itself does not wait for the
        // user to return.
        DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.gotoPermissionSetting(activity);
                Toast.makeText(activity, ResUtil.getString(activity, "lt_request_permission_msg2"), Toast.LENGTH_SHORT).show();
            }
        };
        new CustomAlertDialog(activity).setTitle(ResUtil.getString(activity, "lt_remind_text")).setMessage(message)
                .setCancelable(true).setPositiveButton(ResUtil.getString(activity, "lt_setting_text"), settingListener)
                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the retry dialog, cancelling ends the app's process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create().show();
    }

    /**
     * Called on denial; returning true handles it in the caller and suppresses both the retry and
     * settings dialogs.
     */
    public interface PermissionDenied {
        boolean onPermissionDenied(int requestCode);
    }

    /**
     * Called after all requested permissions are granted. It is also called at once when nothing
     * needs asking or the device or app target is below API 23.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
