/*
 * Holds shared string constants used across the SDK, such as environment keys, names of stored
 * flag files and keys, plugin names and a network error message; it has no state or logic.
 */
package com.pritatix.sdk;

public class SdkConstant {

    public static final String ENV_EXTERNAL_DIR = "ExternalDir";  // 外部存储目录
    public static final String ENV_FILE_DIR = "FilesDir";  // 内部存储目录
    public static final String ENV_HOTFIX_VERSION = "HotfixVersion";  // 热修复版本号

    //新增mac地址在此处加入
    public static final String[] NEW_MAC_GAMES = { "csj" };
    public static final String LOG_MONITOR_KEY = "#Pritatix#";
    // 新眼上报文件
    public static final String ACTIVATE_REPORT_FILE = "activate_report_file";
    /**
     * The Firebase and Adjust variants append a suffix to the base file name, so each reporting
     * channel gets its own file name.
     */
    public static final String ACTIVATE_REPORT_FILE_FIREBASE = "activate_report_file_firebase";
    public static final String ACTIVATE_REPORT_FILE_ADJUST = "activate_report_file_adjust";
    // 新眼上报key
    public static final String ACTIVATE_REPORT_KEY = "activate_reported_type";
    /**
     * These keys follow the same suffix pattern as the file names above, so each channel's key
     * pairs with its file.
     */
    public static final String ACTIVATE_REPORT_KEY_FIREBASE = "activate_reported_type_firebase";
    public static final String ACTIVATE_REPORT_KEY_ADJUST = "activate_reported_type_adjust";

    public static final String COPY_OLDFILES = "copy_oldfiles";
    public static final String HAS_GET_NOTCH_SCREEN_INFO = "has_get_notch_screen_info";
    public static final String NOTCH_SCREEN_RECT = "notch_screen_rect";
    /**
     * String concatenation of a literal yields the compile-time constant "policy_exist_file_23";
     * the key on the next line becomes "policy_exist_type_23" the same way.
     */
    public static final String POLICY_EXIST_FILE = "policy_exist_file_" + 23;
    public static final String POLICY_EXIST_KEY = "policy_exist_type_" + 23;
    // oversea
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER = "google_outapp_order_";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG = "isOutAppPay";
    public static final String PROTOCOL_EXIST_FILE = "protocol_exist_file";
    public static final String PROTOCOL_EXIST_KEY = "protocol_exist_type";

    public static final String VIOLATION_APP_INFO_FILE = "violation_app_info_file";
    public static final String VIOLATION_APP_INFO_LIST = "violation_app_info_list";
    public static final String VIOLATION_APP_INFO_DATE = "violation_app_info_date";

    public static final String XPOSED_INSTALLER_PAKAGENAME = "de.robv.android.xposed.installer";

    /**
     * Lists eight plugin names as plain strings.
     */
    public static final String[] MONITOR_PLUGS = {"TouTiao", "GdtLog", "Ksmonitor", "UcToutiao",
            "BaiduLog", "ToutiaoQff", "HioLog", "KsQff"};
    /**
     * 社交相关
     */
    //微信  和 QQ 插件名字
    public static final String SOCIAL_PLUG_QQ = "QQShare";
    public static final String SOCIAL_PLUG_WX = "WXShare";

    /**
     * The message means "Network request error, please try again later."
     */
    public static final String LT_NETWORK_ABNORMAL_MSG = "网络请求异常，请稍后重试";

}
