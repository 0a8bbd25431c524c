/*
 * Keeps the account names that have logged in on this device in a SQLite table inside the app
 * files directory. One lazily created instance shares a single database handle. Each public method
 * opens the handle through openDb, which also creates the table when sqlite_master shows it
 * missing, and closes the handle before returning. Saving a name replaces any existing row for it
 * and keeps that row's warning time and count.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserNameDbUtil {
    private static UserNameDbUtil _instance;

    /**
     * Each row holds a username plus a warning time and count, all stored as text.
     */
    String createDatabaseSql = "create table pritatix_sdk_username (id integer primary key autoincrement, username varchar(20), warntime varchar(20), warncount varchar(10))";
    String insertDatabaseSql = "insert into pritatix_sdk_username (username,warntime,warncount) values (?,?,?)";
    String queryDatabaseSql = "select * from pritatix_sdk_username";
    String queryBySidDatabaseSql = "select * from pritatix_sdk_username";
    String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_username";
    /**
     * Counts the tables with this name, so openDb creates the table only when the count is zero.
     */
    String tabbleIsExist = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_username'";

    SQLiteDatabase db;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized UserNameDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new UserNameDbUtil();
        }
        return _instance;
    }


    /**
     *
     * 初始化方法
     */
    private boolean openDb(Activity context) {
        try {
            // Reopens only when there is no handle yet or an earlier call closed it.
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/leitingsdk.db3", null);
            }

            Cursor cursor = db.rawQuery(tabbleIsExist, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;                //存在
                }
            }
            cursor.close();
            // Reached when the count query returns no row or zero. Failures are logged and
            // reported as false, and callers here ignore that return value.
            db.execSQL(createDatabaseSql);
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
            return false;
        }
    }


    /**
     * 获取已保存的账号
     */
    public List<String> getSavedAccount(Activity context) {
        openDb(context);
        return queryAllAccount(db);
    }

    /**
     * 保存账号名称
     *
     * @param context  环境上下文
     * @param username 要保存的用户名
     */

    public void newUserLogin(Activity context, String username) {
        openDb(context);
        try {
            insertData(db, username);
        } catch (Exception e) {
            // If the insert throws, the table is dropped and recreated, which discards every saved
            // account, and the insert is retried once. A second failure is silently ignored.
            openDb(context);
            try {
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db, username);
            }catch (Exception e1){
            }
        }
        close();
    }

    /**
     * 插入
     */
    private void insertData(SQLiteDatabase db, String username) {
        Cursor cursor = db.rawQuery(queryDatabaseSql, null);
        try {
            String warntime = "";
            String warncount = "0";
            boolean hasName = false;
            // Looks for the first row with the same name so its warning fields carry over. A new
            // name starts with an empty time and a count of "0".
            while (cursor.moveToNext()) {
                String uname = cursor.getString(cursor.getColumnIndex("username"));
                if (uname.equals(username)) {
                    hasName = true;
                    warntime = cursor.getString(cursor.getColumnIndex("warntime"));
                    warncount = cursor.getString(cursor.getColumnIndex("warncount"));
                    break;
                }
            }
            if (hasName) {
                // Deleting before inserting leaves one row per name and gives that row a fresh
                // autoincrement id.
                db.delete("pritatix_sdk_username", "username=?", new String[]{username});
            }
            db.execSQL(insertDatabaseSql, new String[]{username, warntime, warncount});
        } finally {
            cursor.close();
        }
        // Closes the shared handle, so any later query must reopen it through openDb first.
        close();
    }

    /**
     * 查询所有的账号
     */
    private List<String> queryAllAccount(SQLiteDatabase db) {
        List<String> userList = new ArrayList<String>();
        Cursor cursor = db.rawQuery(queryDatabaseSql, null);
        // Names come back in whatever order the unordered select returns them.
        while (cursor.moveToNext()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            userList.add(username);
        }
        cursor.close();
        close();
        return userList;
    }

    /**
     * 根据用户名删除表中对应的行
     */
    public void deleteByUsername(Activity context, String username) {
        openDb(context);
        try {
            Cursor cursor = db.rawQuery(queryDatabaseSql, null);
            while (cursor.moveToNext()) {
                String uname = cursor.getString(cursor.getColumnIndex("username"));
                // The loop only confirms the name exists; the delete itself removes every row with
                // that name.
                if (uname.equals(username)) {
                    db.delete("pritatix_sdk_username", "username=?", new String[]{username});
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();    //没有行也要关闭
    }

    /**
     * Does nothing when the handle was never opened or is already closed.
     */
    private void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
