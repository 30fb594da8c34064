/*
 * Stores signed-in accounts in the user table of the external-storage database and tracks which
 * account is online, plus per-user flags such as first payment. getInstance creates the single DAO
 * and its own SdCardDbHelper on the first call. Every database method opens through openDatabase,
 * does its work and closes in finally, so each call reopens the file and reruns the helper's
 * onOpen. Names are stored encrypted with Des3Util and decrypted in getAllUsers; saveUser writes
 * by uid or encrypted name and then markOthersOffline leaves only that uid online. Flag columns
 * are text where "1" means set.
 */
package com.zenvono.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.Des3Util;
import com.zenvono.pay.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	private static UserDao instance;
	/** 各方法共用同一个数据库对象并在用完后关闭（心跳线程也会读写），故方法间互斥 */
	private static SdCardDbHelper dbHelper;
	private Context context;
	/**
	 * Kept in memory only; nothing in this class writes it to the database.
	 */
	private String token = "";

	private UserDao(Context context) {
		this.context = context;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private static SdCardDbHelper getDbHelper(Context context) {
		SdCardContext sdCardContext = new SdCardContext(context);
		return new SdCardDbHelper(sdCardContext);
	}

	/**
	 * This static helper is separate from the one in DownloadInfoDao, so the two DAOs hold
	 * different SdCardDbHelper objects for the same database name.
	 */
	public static UserDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserDao(context);
			dbHelper = getDbHelper(context);
		}
		return instance;
	}

	/**
	 * Returns null rather than throwing when the database cannot be opened; most callers check for
	 * null, and deleteUser relies on its catch block instead.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			LogUtil.e("UserDao", e);
		}
		return db;
	}

	/**
	 * Does nothing when the account is empty or the database cannot be opened; logintime is the
	 * current epoch milliseconds, which gives getAllUsers its newest-first order.
	 */
	public synchronized void saveUser(UserInfo userInfo) {
		SQLiteDatabase db = openDatabase();
		if (db != null && !TextUtils.isEmpty(userInfo.getAccount())) {
			try {
				ContentValues values = new ContentValues();
				String encryptedName = encryptName(userInfo.userName);
				values.put("name", encryptedName);
				values.put("token", userInfo.getToken());
				values.put("foreign_token", userInfo.getForeignToken());
				values.put("logintime", System.currentTimeMillis());
				values.put("status", "1");
				values.put("online", "1");
				values.put("uid", userInfo.getUid());
				values.put("mobile", userInfo.getMobile());
				values.put("email", userInfo.getEmail());
				// Match by uid first, then by encrypted name, else insert a new row
				int affects = db.update("user", values, "uid=?",
						new String[] { userInfo.getUid() });
				if (affects == 0) {
					affects = db.update("user", values, "name=?",
							new String[] { encryptedName });
				}
				LogUtil.e("UserDao", "更新用户状态" + userInfo.userName+"---"+affects);
				if (affects == 0) {
					db.insert("user", null, values);
					LogUtil.e("UserDao", "插入用户" + userInfo.userName);
				}
				// Runs after the write, so this uid keeps online "1" while every other row gets
				// "0"; it opens and closes the database on its own.
				markOthersOffline(userInfo.getUid());
			} catch (Exception e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Changes only the token column of rows with this uid; an empty uid skips the call, and no row
	 * is inserted when none matches.
	 */
	public synchronized void updateToken(String uid, String token) {
		SQLiteDatabase db = openDatabase();
		if (db != null && !TextUtils.isEmpty(uid)) {
			try {
				ContentValues values = new ContentValues();
				values.put("token", token);
				int affect = db.update("user", values, "uid=?",
						new String[] { uid });
				LogUtil.i("UserDao", "影响的行数:"+affect);
			} catch (Exception e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Sets firstpay to "1" for this uid; an empty uid or an unknown user changes nothing.
	 */
	public synchronized void setFirstPay(UserInfo userInfo){
		SQLiteDatabase db = openDatabase();
		if (db != null && !TextUtils.isEmpty(userInfo.getUid())) {
			try {
				ContentValues values = new ContentValues();
				values.put("firstpay", "1");
				int affect = db.update("user", values, "uid=?",
						new String[] { userInfo.getUid() });
				LogUtil.i("UserDao", "影响的行数:"+affect);
			} catch (Exception e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * Reads firstpay from the first row with this uid and returns true only for exactly "1", so a
	 * missing user, the '' default or NULL give false; a query exception is not caught and reaches
	 * the caller after cleanup.
	 */
	public synchronized boolean isFirstPay(UserInfo userInfo){
		SQLiteDatabase db = openDatabase();
		if (db == null) return false;
		Cursor cursor = null;
		String result = "";
		try{
			cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);
			if (cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				result = cursor.getString(cursor.getColumnIndex("firstpay"));
			}
		}finally{
			if (cursor != null){
				cursor.close();
			}
			if (db != null){
				db.close();
			}
		}
		return TextUtils.equals(result, "1");
	}
	
	/**
	 * Same lookup as isFirstPay, applied to the isnewfor5 column.
	 */
	public synchronized boolean isNewFor5(UserInfo userInfo){
		SQLiteDatabase db = openDatabase();
		if (db == null) return false;
		Cursor cursor = null;
		String result = "";
		try{
			cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);
			if (cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				result = cursor.getString(cursor.getColumnIndex("isnewfor5"));
			}
		}finally{
			if (cursor != null){
				cursor.close();
			}
			if (db != null){
				db.close();
			}
		}
		return TextUtils.equals(result, "1");
	}
	
	/**
	 * True only when a row for this uid was updated; false covers an empty uid, an unknown user,
	 * an unopened database or a write error.
	 */
	public synchronized boolean setNewFor5(UserInfo userInfo){
		SQLiteDatabase db = openDatabase();
		boolean update = false;
		if (db != null && !TextUtils.isEmpty(userInfo.getUid())) {
			try {
				ContentValues values = new ContentValues();
				values.put("isnewfor5", "1");
				int affectRow = db.update("user", values, "uid=?",new String[] { userInfo.getUid() });
				if(affectRow>0){
					update = true;
				}
				LogUtil.i("UserDao", "影响的行数:"+affectRow);
			} catch (Exception e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return update;
	}
	
	/**
	 * Same lookup as isFirstPay, applied to the isnewfor15 column.
	 */
	public synchronized boolean isNewFor15(UserInfo userInfo){
		SQLiteDatabase db = openDatabase();
		if (db == null) return false;
		Cursor cursor = null;
		String result = "";
		try{
			cursor = db.query("user", null, "uid=?", new String[]{userInfo.getUid()}, null, null, null);
			if (cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				result = cursor.getString(cursor.getColumnIndex("isnewfor15"));
			}
		}finally{
			if (cursor != null){
				cursor.close();
			}
			if (db != null){
				db.close();
			}
		}
		return TextUtils.equals(result, "1");
	}
	
	/**
	 * Same update as setNewFor5, applied to the isnewfor15 column.
	 */
	public synchronized boolean setNewFor15(UserInfo userInfo){
		SQLiteDatabase db = openDatabase();
		boolean update = false;
		if (db != null && !TextUtils.isEmpty(userInfo.getUid())) {
			try {
				ContentValues values = new ContentValues();
				values.put("isnewfor15", "1");
				int affectRow = db.update("user", values, "uid=?",new String[] { userInfo.getUid() });
				if(affectRow>0){
					update = true;
				}
				LogUtil.i("UserDao", "影响的行数:"+affectRow);
			} catch (Exception e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return update;
	}
	
	/**
	 * Uses the same key constant as decryptName, so names read back in getAllUsers; saveUser and
	 * deleteUser match rows on this output, which therefore must be the same for the same name.
	 */
	private String encryptName(String name) {
		return Des3Util.encryptDes3("DES3_KEY_PLACEHOLDER_KEY", name);
	}

	private String decryptName(String name) {
		return Des3Util.decryptDes3("DES3_KEY_PLACEHOLDER_KEY", name);
	}

	/**
	 * Sets online to "0" on every row whose uid differs from the given one; it is called only from
	 * inside the synchronized saveUser.
	 */
	private void markOthersOffline(String uid) {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("online", "0");
				db.update("user", values, "uid<>?", new String[] { uid });
			} catch (SQLException e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * An empty uid returns early, and the finally block still closes the database.
	 */
	public synchronized void setOffline(String uid) {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			try {
				if (TextUtils.isEmpty(uid)) {
					return;
				}
				ContentValues values = new ContentValues();
				values.put("online", "0");
				if (db != null) {
					db.update("user", values, "uid=?", new String[] { uid });
				}
			} catch (SQLException e) {
				LogUtil.e("UserDao", e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Rows come newest login first; an error partway through the loop is logged and the users read
	 * so far are returned.
	 */
	public synchronized List<UserInfo> getAllUsers() {
		List<UserInfo> users = new ArrayList<UserInfo>();
		Cursor cursor = null;
		SQLiteDatabase db = openDatabase();
		try {
			if (db != null) {
				cursor = db.query("user", null, null, null, null, null,
						"logintime " + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String uid = cursor.getString(cursor
								.getColumnIndex("uid"));
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						String _sid = cursor.getString(cursor
								.getColumnIndex("sid"));
						String token = cursor.getString(cursor
								.getColumnIndex("token"));
						String foreignToken = cursor.getString(cursor.getColumnIndex("foreign_token"));
						// Fall back to the foreign token when no token is stored
						if (TextUtils.isEmpty(token)) {
							token = TextUtils.isEmpty(foreignToken)?"":foreignToken;
						}
						LogUtil.e("UserDao", "读取的用户的token:"+(TextUtils.isEmpty(token)?"":"***"));
						String mobile = cursor.getString(cursor
								.getColumnIndex("mobile"));
						int online = cursor.getInt(cursor
								.getColumnIndex("online"));
						// sid goes through the same decryption as name, but only when a value is
						// stored.
						name = decryptName(name);
						UserInfo userInfo = new UserInfo(uid, name,token,mobile);
						if (!TextUtils.isEmpty(_sid)) {
							userInfo.sid = decryptName(_sid);
						}
						userInfo.online = online;
						users.add(userInfo);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("UserDao", e);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return users;
	}

	/**
	 * Deletes by uid and falls back to the encrypted name only when no row matched; exceptions,
	 * including the one from calling delete on a null database, are logged.
	 */
	public synchronized void deleteUser(String uid, String name) {
		SQLiteDatabase db = openDatabase();
		try {
			int affectRow = db.delete("user", "uid=?", new String[] { uid });
			if (affectRow > 0) {
				LogUtil.i("UserDao", "删除了用户1");
			} else if (affectRow == 0) {
				affectRow = db.delete("user", "name=?",
						new String[] { encryptName(name) });
				if (affectRow == 0) {
					LogUtil.i("UserDao", "删除用户失败");
				} else {
					LogUtil.i("UserDao", "删除了用户2");
				}
			}
			if (affectRow > 0) {
				setToken(name);
			}
		} catch (Exception e) {
			LogUtil.e("UserDao", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
