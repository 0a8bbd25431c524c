/*
 * Stores saved login accounts in a single SQLite table in the app's files directory, behind one
 * shared instance. Each public method calls openDb, which opens the file and creates the table if
 * it is missing, does its work, then closes the shared handle; several private helpers close it
 * too, so the database is reopened for every operation. Saving a user deletes any row with the
 * same username and inserts a fresh one. The newest row is the one isUserLogin and userLogout
 * reach with moveToLast.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class DbUtil {
	/**
	 * The shared handle. openDb reopens it whenever it is null or has been closed.
	 */
	SQLiteDatabase db;
	String createDatabaseSql = "create table pritatix_sdk_user (" + "id integer primary key autoincrement, "
			+ "username varchar(50)," + "userpwd varchar(50)," + "sid varchar(50)," + "bind varchar(50), "
			+ "userkey varchar(255), " + "warntime varchar(20), "+ "warncount varchar(10)" + ")";

	String insertDatabaseSql = "insert into pritatix_sdk_user (username,userpwd,sid,bind,userkey,warntime,warncount) "
							  +"values (?,?,?,?,?,?,?)";

	/**
	 * Both queries read the whole table; every lookup below filters rows in Java by comparing
	 * usernames.
	 */
	String queryDatabaseSql = "select * from pritatix_sdk_user";
	String queryBySidDatabaseSql = "select * from pritatix_sdk_user";

	String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_user";
	

	String tabbleIsExist = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_user'";
	
	
	private static DbUtil _instance = null;

	/**
	 * Lazily creates the single instance under the class lock.
	 */
	public static synchronized DbUtil defaultDB() {
		if (_instance == null) {
			_instance = new DbUtil();
		}
		return _instance;
	}

	/**
	 * Checks for the table with COUNT(*) on sqlite_master and creates it only when the count is
	 * zero. It returns false after logging if anything throws.
	 */
	private boolean openDb(Activity activity) {
		try {
			if(db == null || !db.isOpen()){
				db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().toString() + "/leitingsdk.db3", null);
			}
			Cursor cursor = db.rawQuery(tabbleIsExist, null);
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
			db.execSQL(createDatabaseSql);
			return true;
		} catch (Exception ex) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", ex);
			return false;
		}
	}

	/**
	 * queryAllAccount closes the database before returning. The warning time and count columns are
	 * not loaded into the beans.
	 */
	public List<UserBean> getSavedAccount(Activity activity) {
		openDb(activity);
		return queryAllAccount(db);
	}

	public void deleteAll(Activity activity) {
		openDb(activity);
		db.delete("pritatix_sdk_user",null, null);

		close();
	}

	/**
	 * Returns the password of the first row whose username matches, or an empty string when none
	 * does.
	 */
	public String getPwdByUsername(Activity activity, String username){
		openDb(activity);
		String pwd = "";
		List<UserBean> all = queryAllAccount(db);
		for(UserBean user: all){
			if(user.getUsername().equals(username)){
				return user.getUserpwd();
			}
		}
		return pwd;
	}

	/**
	 * If the insert throws, the table is dropped and recreated, which erases every saved account,
	 * and the insert is tried once more. A second failure is ignored.
	 */
	public void newUserLogin(Activity activity, UserBean userBean){
		openDb(activity);
		try{
			insertData(db, userBean);
		}catch(Exception ex){
			openDb(activity);
			try{
				db.execSQL(dropDatabaseSql);
				db.execSQL(createDatabaseSql);
				insertData(db, userBean);
			}catch(Exception dropEx){

			}
		}
		close();
	}

	/**
	 * On success, fills the given bean from the newest row. Returns false when that row's username
	 * or sid is empty, or when there are no rows.
	 */
	public boolean isUserLogin(Activity activity, UserBean userBean){
		openDb(activity);
		try {
			return queryIsExistData(db, userBean);
		}catch(Exception ex){
			ex.printStackTrace();
			close();
			return false;
		}
	}




	/**
	 * Clears only the sid of the newest row and keeps the account saved. Because queryIsExistData
	 * rejects an empty sid, isUserLogin then returns false.
	 */
	public void userLogout(Activity activity){
		openDb(activity);
		try{
			String lastUsername="";
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			if(cursor.moveToLast()){
				lastUsername = cursor.getString(cursor.getColumnIndex("username"));
				ContentValues values = new ContentValues();
				values.put("username", lastUsername);
				values.put("sid", "");
				db.update("pritatix_sdk_user",values,"username=?", new String[]{lastUsername});
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		close();
	}

	/**
	 * When the username already exists, the stored warning time and count carry over, and so does
	 * the stored password if the new bean has none. The old row is deleted and a new one inserted,
	 * so this account becomes the newest row.
	 */
	private void insertData(SQLiteDatabase db,UserBean userBean) {
		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		try {
			boolean exist = false;
			String warnEndDate = "",warnCount = "0";
			while(cursor.moveToNext()){
				if(cursor.getString(cursor.getColumnIndex("username")).equals(userBean.getUsername())){
					exist = true;
					warnEndDate = cursor.getString(cursor.getColumnIndex("warntime"));
					warnCount = cursor.getString(cursor.getColumnIndex("warncount"));
					break;
				}
			}

			if(exist){
				// The cursor still points at the matched row because the loop broke there.
				String localUserPwd = cursor.getString(cursor.getColumnIndex("userpwd"));
				if(!TextUtils.isEmpty(localUserPwd) && TextUtils.isEmpty(userBean.getUserpwd()) ){
					userBean.setUserpwd(localUserPwd);
				}
				db.delete("pritatix_sdk_user", "username=?",new String[]{userBean.getUsername()});
			}
			db.execSQL(insertDatabaseSql, new String[]{userBean.getUsername(), userBean.getUserpwd(), userBean.getSid(), userBean.getBind(), userBean.getKey(), warnEndDate, warnCount});
		} finally {
			cursor.close();
		}
		close();
	}

	private List<UserBean> queryAllAccount(SQLiteDatabase db) {

		List<UserBean> userList = new ArrayList<UserBean>();

		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		while (cursor.moveToNext()) {
			UserBean tmpUser = new UserBean();
			tmpUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			tmpUser.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
			tmpUser.setSid(cursor.getString(cursor.getColumnIndex("sid")));
			tmpUser.setBind(cursor.getString(cursor.getColumnIndex("bind")));
			tmpUser.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
			userList.add(tmpUser);
		}
		cursor.close();
		close();
		return userList;
	}
	
	/**
	 * Looks only at the last row. The cursor and the database are closed in finally on every path.
	 */
	private boolean queryIsExistData(SQLiteDatabase db, UserBean userBean){
		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		try {
			if (cursor.moveToLast()) {
				if(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("username")))||TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sid")))){
					return false;
				}
				userBean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				userBean.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
				userBean.setSid(cursor.getString(cursor.getColumnIndex("sid")));
				userBean.setBind(cursor.getString(cursor.getColumnIndex("bind")));
				userBean.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
				
				return true;
			}
			return false;
		} finally {
			cursor.close();
			close();
		}
	}

	/**
	 * Like insertData, but the warning time and count come from the bean, and a stored password is
	 * not carried over when the bean's password is empty.
	 */
	public void updateUserLogin(Activity activity,UserBean userBean){
		openDb(activity);
		try{
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			boolean exist = false;
			while(cursor.moveToNext()){
				if(cursor.getString(cursor.getColumnIndex("username")).equals(userBean.getUsername())){
					exist = true;
					break;
				}
			}
			if(exist){
				db.delete("pritatix_sdk_user", "username=?",new String[]{userBean.getUsername()});
			}
			db.execSQL(insertDatabaseSql, new String[]{userBean.getUsername(), userBean.getUserpwd(), userBean.getSid(), userBean.getBind(), userBean.getKey(), userBean.getWarnEndDate(), userBean.getWarnCount()});
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
	}

	/**
	 * Also loads the warning time and count. Returns null when no row matches or when a query
	 * error is printed.
	 */
	public UserBean queryByUsername(Activity activity, String username){
		openDb(activity);
		UserBean user = new UserBean();
		user.setUsername(username);
		
		try{
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			
			while(cursor.moveToNext()){
				if(cursor.getString(cursor.getColumnIndex("username")).equals(username)){
					user.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
					user.setSid(cursor.getString(cursor.getColumnIndex("sid")));
					user.setBind(cursor.getString(cursor.getColumnIndex("bind")));
					user.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
					user.setWarnEndDate(cursor.getString(cursor.getColumnIndex("warntime")));
					user.setWarnCount(cursor.getString(cursor.getColumnIndex("warncount")));
					
					cursor.close();
					close();
					return user;
				}
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
		return null;
	}

	/**
	 * Deletes only when a row with this username is found; the bean only carries the name into the
	 * delete arguments.
	 */
	public void deleteByUsername(Activity activity, String username){
		openDb(activity);
		UserBean user = new UserBean();
		user.setUsername(username);
		
		try{
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			
			while(cursor.moveToNext()){
				if(cursor.getString(cursor.getColumnIndex("username")).equals(username)){
					db.delete("pritatix_sdk_user", "username=?",new String[]{user.getUsername()});
					break;
				}
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		close();
	}



	/**
	 * Closes only an open handle, so the many repeated close calls are harmless.
	 */
	private void close() {
		if(db != null && db.isOpen()){
			db.close();
		}
	}
}
