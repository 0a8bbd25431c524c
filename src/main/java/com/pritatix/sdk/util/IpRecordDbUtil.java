/*
 * Keeps a small SQLite table of IP addresses with a text flag per address, in a database file
 * under the activity's files directory. savaIp and queryIp each open the database through openDb,
 * which creates the table when sqlite_master lacks it. The helpers they call close the database
 * again before returning, so the shared db field stays open only for one call. Inserts first
 * delete any row with the same ip, keeping one row per address written this way.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 历史ip记录
 */

public class IpRecordDbUtil {
    private static IpRecordDbUtil _instance;

    /**
     * Lazily creates one shared instance, guarded by the class lock.
     */
    public static synchronized IpRecordDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new IpRecordDbUtil();
        }
        return _instance;
    }

    SQLiteDatabase db;

    String createDatabaseSql = "create table pritatix_sdk_ip_record (_id Integer primary key autoincrement, ip varchar(50), is_local varchar(10))";
    String insertDatabaseSql = "insert into pritatix_sdk_ip_record (ip,is_local) values (?,?)";
    String queryDatabaseSql = "select * from pritatix_sdk_ip_record";
    String queryByIp = "select * from pritatix_sdk_ip_record where ip=?";
    String tabbleIsExist = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_ip_record'";

    String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_ip_record";

    public IpRecordDbUtil() {
    }

    /**
     * 保存ip记录
     *
     * @param ip ip地址
     * @param is_local 本地标识
     */
    public void savaIp(Activity activity, String ip, String is_local) {
        openDb(activity);
        try {
            insertData(db, ip, is_local);
        } catch (Exception e) {  // 插入失败时重建数据表
            // insertData closes the database only when it completes, so after a throw the handle
            // is normally still open; openDb reopens it if needed and rechecks the table. Dropping
            // the table discards every stored record before the retry, and a second failure is
            // ignored.
            openDb(activity);
            try {
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db, ip, is_local);
            } catch (Exception ex) {
            }
        }
        // Harmless when insertData already closed the database, since close checks isOpen first.
        close();
    }

    /**
     * 查询ip记录
     * @param ip ip地址
     * @return null-无记录
     */
    public String queryIp(Activity activity, String ip) {
        openDb(activity);
        // queryByIp closes the database before returning; exceptions here are not caught and reach
        // the caller.
        return queryByIp(db, ip);
    }

    /**
     * Reopens the file when db is unset or closed, then counts matching sqlite_master rows and
     * creates the table when the count is 0. Returns false on any error.
     */
    private boolean openDb(Activity activity) {
        try {
            if (db == null) {
                db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().toString() + "/leitingsdk.db3", null);
            } else if (!db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().toString() + "/leitingsdk.db3", null);
            }
            Cursor cursor = db.rawQuery(tabbleIsExist, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
            // 创建table
            db.execSQL(createDatabaseSql);
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
        }
        return false;
    }


    /**
     * 插入一条数据，已有相同ip时先删除旧记录
     */
    private void insertData(SQLiteDatabase db, String address, String is_local) {
        // 有重复数据
        boolean exist = false;
        // Scans every row and compares ip in Java, then deletes all rows with that ip before
        // inserting. A repeated address therefore ends with one row carrying the newest is_local.
        Cursor cursor = db.rawQuery(queryDatabaseSql, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("ip")).equals(address)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                db.delete("pritatix_sdk_ip_record", "ip=?", new String[]{address});
            }
            db.execSQL(insertDatabaseSql, new Object[]{address, is_local});
        } finally {
            cursor.close();
        }
        // Closes the database, so a caller must go through openDb again before further use.
        close();
    }

    /**
     * 查询
     *
     * @return 最后一条匹配记录的is_local，无记录时为null
     */
    private String queryByIp(SQLiteDatabase db, String address) {
        Cursor cursor = db.rawQuery(queryByIp, new String[]{address});
        String is_local = null;
        // Keeps overwriting is_local, so the last matching row in cursor order wins; no match
        // returns null.
        while (cursor.moveToNext()) {
            is_local = cursor.getString(cursor.getColumnIndex("is_local"));
        }
        cursor.close();
        close();
        return is_local;
    }

    private void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
