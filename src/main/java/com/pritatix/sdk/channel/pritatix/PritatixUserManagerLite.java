/*
 * Keeps one process-wide record of the logged-in account and of a device-bound guest account.
 * Login data is copied into an in-memory UserBean, and the auto-login part is DES-encrypted into
 * the "AUTO_USER" preference. Guest credentials are encrypted with a per-device key and kept as
 * two copies: one in the SDK files directory and one through FileUtil's Pritatix storage.
 * loadGuestUser reads either copy, caches the name and password, and rewrites whichever copy is
 * missing or unreadable. Saved account lists and passwords come from DbUtil's default database.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PritatixUserManagerLite {

    /**
     * Serves as the preferences file name, the DES key for AUTO_USER and stored passwords, the
     * salt of the login check string and the prefix of the device key.
     */
    private static final String CONFIG_FILE_NAME = "pritatix";
    private static final String PRITATIX_FILE_NAME = "data-game.txt";

    private static final String PRIVACY_RECORD_FILE = "privacyPolicyData_20200728.txt";
    /**
     * 游客数据的存储文件名
     */
    private static final String GUEST_STORE_FILE = "pritatix.data";
    /**
     * Current login, filled by saveNewUser and cleared by userLogout; null means no one is logged
     * in.
     */
    private UserBean mUserBean;
    /**
     * Guest files are encrypted with this key, so a copy made under another model or serial number
     * will not decrypt here.
     */
    private String mDeviceKey;
    /**
     * 游客帐号的外部存储文件名
     */
    private String mGuestStoreFile;
    /**
     * 游客的用户名和密码
     */
    private String mGuestName, mGuestPwd;

    private PritatixUserManagerLite() {
        // The game id replaces "game" in the template, so game "abc" gives the external name
        // "data-abc.txt".
        mGuestStoreFile = PRITATIX_FILE_NAME.replace("game",
                SdkConfigManager.getInstanse().getGame());
        mDeviceKey = CONFIG_FILE_NAME + PhoneUtil.getDeviceMODEL() + PhoneUtil.getSerialno();
        // Primes the guest name and password cache at construction; with a null activity no device
        // info is gathered.
        loadGuestUser(null);
    }

    /**
     * The holder class makes the instance lazily on first call, and JVM class initialisation
     * builds it only once.
     */
    public static PritatixUserManagerLite getInstance() {
        return PritatixUserManagerLiteHolder.INSTANCE;
    }


    /**
     * Recomputes the check string from username and sid and compares it to the one stored by
     * saveNewUser, so a bean with changed username or sid no longer counts as logged in.
     */
    public boolean isUserLogin() {
        if (mUserBean != null && !TextUtils.isEmpty(mUserBean.getUsername())
                && !TextUtils.isEmpty(mUserBean.getSid())
                && !TextUtils.isEmpty(mUserBean.getCheckStr())) {
            String checkStr = CookieUtil.encryptLoginCookie(
                    mUserBean.getUsername(),
                    mUserBean.getSid(), CONFIG_FILE_NAME);
            if (mUserBean.getCheckStr().equals(checkStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The username must not be null; the guest name may be loaded from the files on this call.
     */
    public boolean isGuestUser(String username) {
        if (username.equals(getGuestUserName())) {
            return true;
        }
        return false;
    }

    /**
     * Copies the server fields into the cached bean, creating it if needed, and stamps the current
     * game and a fresh check string.
     */
    public void saveNewUser(Activity context, UserBean user) {
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setTimestamp(user.getTimestamp());
        mUserBean.setToken(user.getToken());
        mUserBean.setUsername(user.getUsername());
        mUserBean.setSid(user.getSid());
        mUserBean.setIsFast(user.getIsFast());
        mUserBean.setStatus(user.getStatus());
        mUserBean.setMessage(user.getMessage());
        mUserBean.setBind(user.getBind());
        mUserBean.setPrivacyEndDate(user.getPrivacyEndDate());
        mUserBean.setNickName(user.getNickName());
        mUserBean.setChannelType(user.getChannelType());
        mUserBean.setCheckStr(CookieUtil.encryptLoginCookie(
                mUserBean.getUsername(),
                mUserBean.getSid(), CONFIG_FILE_NAME));
        String userStr = null;

        // 将自动登录的用户信息存到sharepreference的AUTO_USER里
        JSONObject jobj = new JSONObject();
        // The password is not written here, so getAutoLoginUser reads userpwd back as an empty
        // string.
        try {
            jobj.put("username", user.getUsername());
            jobj.put("timestamp", user.getTimestamp());
            jobj.put("token", user.getToken());
            jobj.put("sid", user.getSid());
            String endDate = user.getPrivacyEndDate();
            jobj.put("privacyEndDate", endDate == null ? "" : endDate);
            jobj.put("nickName", user.getNickName());
            jobj.put("channelType", user.getChannelType());
            userStr = DesUtil.encrypt(jobj.toString(), CONFIG_FILE_NAME);
        } catch (Exception e) {
        }
        // If encryption throws, userStr stays null and the earlier AUTO_USER value is left in
        // place.
        if (!TextUtils.isEmpty(userStr)) {
            SharedPreferencesUtil.put(context, CONFIG_FILE_NAME, "AUTO_USER", userStr);
        }
    }


    public void savePritatixUser(Activity context, UserBean user) {
        // 新的用户登录
        DbUtil.defaultDB().newUserLogin(context, user);
    }

    /**
     * Same as saveNewUser; the database is not touched.
     */
    public void updateUserAccount(Activity context, UserBean user) {
        saveNewUser(context, user);
    }


    /**
     * Returns null when nothing is stored or when decrypting or parsing fails; absent keys come
     * back as empty strings or 0 through optString and optInt.
     */
    public UserBean getAutoLoginUser(Activity context) {
        String value = (String) SharedPreferencesUtil.get(context, CONFIG_FILE_NAME, "AUTO_USER", "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            String usercfg = DesUtil.decrypt(value, CONFIG_FILE_NAME);
            JSONObject jobj = new JSONObject(usercfg);
            UserBean autoUser = new UserBean();
            autoUser.setUsername(jobj.optString("username"));
            autoUser.setUserpwd(jobj.optString("userpwd"));
            autoUser.setTimestamp(jobj.optString("timestamp"));
            autoUser.setToken(jobj.optString("token"));
            autoUser.setSid(jobj.optString("sid"));
            autoUser.setPrivacyEndDate(jobj.optString("privacyEndDate"));
            autoUser.setNickName(jobj.optString("nickName"));
            autoUser.setChannelType(jobj.optInt("channelType"));
            return autoUser;
        } catch (Exception e) {
            return null;
        }
    }

    public UserBean getLoginUser() {
        return mUserBean;
    }

    /**
     * Guest files are left alone, so the guest account survives logout.
     */
    public void userLogout(Activity context) {
        SharedPreferencesUtil.remove(context, CONFIG_FILE_NAME, "AUTO_USER");
        mUserBean = null;
    }


    /**
     * Name and password are cached before the space check, so the guest stays usable in memory
     * even when nothing is written.
     */
    public void saveGuestUser(Activity activity, UserBean uBean) {
        //如果磁盘空间不足，放弃游客数据的存储
        mGuestName = uBean.getUsername();
        mGuestPwd = uBean.getUserpwd();
        // getSDFreeSize returns whole megabytes, so this is true only for 0 or less, meaning under
        // 1 MB free.
        if (getSDFreeSize() < 0.1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, ResUtil.getString(activity, "lt_no_space_msg"),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("username", uBean.getUsername());
            jo.put("userpwd", uBean.getUserpwd());
            // Both copies get the same ciphertext, so either one can later be used to restore the
            // other.
            String user = DesUtil.encrypt(jo.toString(), mDeviceKey);
            FileUtil.saveData(user, PritatixSDK.getEnv("FilesDir"), GUEST_STORE_FILE);
            FileUtil.savePritatixData(user, mGuestStoreFile);
        } catch (Exception e) {
            Log.e(ConstantUtil.TAG, e.toString());
        }
    }

    /**
     * Returns null when no readable guest exists or on any exception; a non-null activity also
     * fills device info through createRegisterInfo.
     */
    public UserBean loadGuestUser(Activity activity) {
        String storePath = PritatixSDK.getEnv("FilesDir");
        UserBean uBean = null;

        try {
            // 文件状态：0 未检查，1 正常，2 需要重新写入
            int sdcard1 = 0, sdcard2 = 0;
            // 已读到的加密数据，用于补写另一个文件
            String copyData = null;
            // Files are read only when the cache is empty; with a cached guest both copies are
            // checked further down instead.
            if (TextUtils.isEmpty(mGuestName) || TextUtils.isEmpty(mGuestPwd)) {
                copyData = FileUtil.loadData(storePath, GUEST_STORE_FILE);
                String user = copyData;
                if (!TextUtils.isEmpty(copyData)) {
                    user = DesUtil.decrypt(copyData, mDeviceKey);
                }
                // An empty result covers both a missing file and one that fails to decrypt; the
                // internal copy is then dropped and the external copy is tried.
                if (TextUtils.isEmpty(user)) {
                    //如果文件有问题就删掉
                    FileUtil.deleteFile(storePath, GUEST_STORE_FILE);
                    sdcard1 = 2;

                    // copyData now holds the external ciphertext, which is written back to the
                    // internal file if it decrypts.
                    copyData = FileUtil.loadPritatixData(mGuestStoreFile);
                    user = copyData;
                    if (!TextUtils.isEmpty(copyData)) {
                        user = DesUtil.decrypt(copyData, mDeviceKey);
                        // An empty external file leaves sdcard2 at 0, so it is checked again below
                        // and then marked for rewrite.
                        if (TextUtils.isEmpty(user)) {
                            //如果文件有问题就删掉
                            FileUtil.deletePritatixFile(mGuestStoreFile);
                            copyData = null;
                            sdcard2 = 2;
                        } else {
                            sdcard2 = 1;
                        }
                    }
                } else {
                    sdcard1 = 1;
                }

                if (!TextUtils.isEmpty(user)) {
                    JSONObject jobj = new JSONObject(user);
                    mGuestName = jobj.optString("username");
                    mGuestPwd = jobj.optString("userpwd");
                }
            }

            if (!TextUtils.isEmpty(mGuestName) && !TextUtils.isEmpty(mGuestPwd)) {
                if (activity != null) {
                    uBean = createRegisterInfo(activity);
                } else {
                    uBean = new UserBean();
                }
                uBean.setUsername(mGuestName);
                uBean.setUserpwd(mGuestPwd);
                uBean.setIsFast("1");
            } else {
                return null;
            }

            // Example: internal copy good (sdcard1 = 1) and external copy missing, so sdcard2
            // becomes 2 and the internal ciphertext is copied out.
            if (sdcard1 == 0) {
                String storedUser = FileUtil.loadData(storePath, GUEST_STORE_FILE);
                if (!TextUtils.isEmpty(storedUser)) {
                    storedUser = DesUtil.decrypt(storedUser, mDeviceKey);
                }
                sdcard1 = TextUtils.isEmpty(storedUser) ? 2 : 1;
            }

            if (sdcard2 == 0) {
                String storedUser = FileUtil.loadPritatixData(mGuestStoreFile);
                if (!TextUtils.isEmpty(storedUser)) {
                    storedUser = DesUtil.decrypt(storedUser, mDeviceKey);
                }
                sdcard2 = TextUtils.isEmpty(storedUser) ? 2 : 1;
            }
            if (sdcard1 == 2 || sdcard2 == 2) {
                // With a cached guest no ciphertext has been read, so it is rebuilt from the
                // cached name and password.
                if (TextUtils.isEmpty(copyData)) {
                    JSONObject jo = new JSONObject();
                    jo.put("username", mGuestName);
                    jo.put("userpwd", mGuestPwd);
                    copyData = DesUtil.encrypt(jo.toString(), mDeviceKey);
                }
                if (sdcard1 == 2) {
                    FileUtil.saveData(copyData, storePath, GUEST_STORE_FILE);
                }

                if (sdcard2 == 2) {
                    FileUtil.savePritatixData(copyData, mGuestStoreFile);
                }
            }
            return uBean;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * May still return null or empty when neither file holds a guest.
     */
    public String getGuestUserName() {
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        }
        loadGuestUser(null);
        return mGuestName;
    }

    /**
     * getDeviceId can throw without phone permission; the exception is caught and the IMEI stays
     * unset.
     */
    public UserBean createRegisterInfo(Activity context) {
        UserBean user = new UserBean();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Activity.TELEPHONY_SERVICE);
        try {
            user.setImei(telephonyManager.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        user.setPhoneModel(Build.MODEL);
        user.setOs("1");
        user.setSerial(PhoneUtil.getUniqueSerial(context));
        return user;
    }

    /**
     * Removes both copies and the cache, so the next loadGuestUser returns null until
     * saveGuestUser runs again.
     */
    public void deleteGuestUser() {
        FileUtil.deleteFile(PritatixSDK.getEnv("FilesDir"), GUEST_STORE_FILE);
        FileUtil.deletePritatixFile(mGuestStoreFile);
        mGuestName = null;
        mGuestPwd = null;
    }

    public void deleteByUsername(Activity context, String username) {
        DbUtil.defaultDB().deleteByUsername(context, username);
    }

    public UserBean loadUser(Activity context, String username) {
        return DbUtil.defaultDB().queryByUsername(context, username);
    }

    /**
     * Needs a logged-in bean. The first bind sets the list and the channel type; later ones only
     * append, for example 2 and then 5 give "2,5" with channel type still 2.
     */
    public void updateBindStatus(int bindType) {
        if (TextUtils.isEmpty(mUserBean.getBind())) {
            mUserBean.setBind(String.valueOf(bindType));
            mUserBean.setChannelType(bindType);
        } else {
            String bind = mUserBean.getBind();
            bind = bind.concat("," + bindType);
            mUserBean.setBind(bind);
        }
    }


    /**
     * Stored passwords are DES-encrypted with CONFIG_FILE_NAME; the username should exist in the
     * database, as the query result is used directly.
     */
    public String getPassword(Activity context, String username) {
        UserBean user = DbUtil.defaultDB().queryByUsername(context, username);
        return DesUtil.decrypt(user.getUserpwd(), CONFIG_FILE_NAME);
    }

    public String[] getUserHistory(Activity context) {
        String[] rtString = null;
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(context);
        if (users != null) {
            if (mGuestName != null) {
                for (int i = 0; i < users.size(); i++) {
                    UserBean u = users.get(i);
                    if (mGuestName.equals(u.getUsername())) {
                        users.remove(i);
                    }
                }
            }
            rtString = new String[users.size()];
            for (int i = 0; i < users.size(); i++) {
                rtString[i] = users.get(i).getUsername();
            }
        }
        return rtString;
    }

    /**
     * Keeps the database order and leaves out only entries whose name equals the cached guest
     * name.
     */
    public List<String> getUserHistoryList(Activity context) {
        List<String> dataList = new ArrayList<String>();
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(context);
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                UserBean u = users.get(i);
                if (mGuestName == null) {
                    dataList.add(u.getUsername());
                } else if (!mGuestName.equals(u.getUsername())) {
                    dataList.add(u.getUsername());
                }
            }
        }
        return dataList;
    }

    /**
     * Example: block size 4096 and 51200 free blocks give 209715200 bytes, which is 200 MB. The
     * long getters need API 18; older releases use the int ones. If the query fails, 1 is
     * returned, so saving still goes ahead.
     */
    public long getSDFreeSize() {
        long free = 1;
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long size, count;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = statfs.getBlockSizeLong();
                count = statfs.getFreeBlocksLong();
            } else {
                size = statfs.getBlockSize();
                count = statfs.getFreeBlocks();
            }
            free = (size * count / 1024 / 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return free;
    }

    private static class PritatixUserManagerLiteHolder {
        private final static PritatixUserManagerLite INSTANCE = new PritatixUserManagerLite();
    }
}
