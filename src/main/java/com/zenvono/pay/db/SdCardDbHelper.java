/*
 * Defines the schema of the database named by DB_NAME and brings it up to date each time it is
 * opened. onCreate and onUpgrade both just create the base user table if absent, while onOpen,
 * which runs after either of them, adds any missing user columns and creates downloadInfo when it
 * is absent. Presence checks read sqlite_master, so repeating these steps on a database that
 * already has every column and table changes nothing. Downgrades are accepted without any change.
 */
package com.zenvono.pay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvono.pay.utils.LogUtil;

public class SdCardDbHelper extends SQLiteOpenHelper {

	/**
	 * The name is handed to SQLiteOpenHelper, which resolves the file through the Context, here an
	 * SdCardContext in both DAOs; raising the version makes onUpgrade run on existing files.
	 */
	public static String DB_NAME = "zenvono";
	public static int DB_VERSION = 1;

	public SdCardDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	/**
	 * Overridden empty so that opening with a lower version no longer throws, which is what the
	 * base class does by default.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates only the base user columns, with the rest added by onOpen; IF NOT EXISTS makes it a
	 * no-op on an existing table, and SQL errors are logged rather than thrown to the caller.
	 */
	private void createTables(SQLiteDatabase database) {
		Log.e("SdCardDBHelper", "开始创建数据库表");
		try {
			LogUtil.e("SdCardDBHelper", "---oncreate---");
			String USER_TABLE_CREATE = "create table IF NOT EXISTS "
					+ " user"
					+ "("
					+ "_id integer PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT NOT NULL,"
					+ "logintime" + "  TEXT NOT NULL,"
					+ "  status" + " TEXT NOT NULL,"
					+ "sid" + " TEXT ,"
					+ "uid" + " TEXT NOT NULL " + ")";

			database.execSQL(USER_TABLE_CREATE);
			LogUtil.e("SdCardDBHelper", "创建离线所需数据库表成功");
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e("SdCardDBHelper", "创建离线所需数据库表失败");
		}
	}

	/**
	 * Looks for the column name as a substring of the table's CREATE statement in sqlite_master,
	 * which ADD COLUMN also rewrites; any match counts, so token is also found inside
	 * foreign_token, and a query error counts as absent.
	 */
	private boolean columnExists(SQLiteDatabase db, String table, String column) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { table, "%" + column + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				flag = true;
			}
		} catch (Exception e) {
			// treated as column not present
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * Counts sqlite_master entries of type table with exactly this name and reads only the first
	 * row; a null name, a null or closed database, or any query error gives false.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		if (tableName == null || db == null || !db.isOpen()) {
			return false;
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			String sql = "select count(*) from sqlite_master where type='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName });
			if (cursor == null) {
				return false;
			}
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
				break;
			}

		} catch (Exception e) {
			// treated as table not present
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Runs each time the helper opens the file, after onCreate or onUpgrade; since UserDao closes
	 * the database after every call, these checks repeat on nearly every user operation.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Add columns that older user tables are missing
		if (tableExists(db, "user")) {
			// token is checked before foreign_token is added; once foreign_token exists the
			// substring check would report token as already present.
			if (!columnExists(db, "user", "token")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN token TEXT;";
				db.execSQL(alterSql);
			}
			if (!columnExists(db, "user", "online")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN online  TINYINT(1);";
				db.execSQL(alterSql);
			}
			if (!columnExists(db, "user", "mobile")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN mobile TEXT;";
				db.execSQL(alterSql);
			}
			if (!columnExists(db, "user", "foreign_token")) {
				// The later text columns default to an empty string, so rows that existed before
				// the column was added read '' rather than NULL.
				String alterSql = "ALTER TABLE `user` ADD COLUMN foreign_token TEXT default '';";
				db.execSQL(alterSql);
			}
			if (!columnExists(db, "user", "email")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN email TEXT default '';";
				db.execSQL(alterSql);
			}
			if(!columnExists(db,"user","firstpay")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN firstpay TEXT default '';";
				db.execSQL(alterSql);
			}
			if(!columnExists(db,"user","isnewfor5")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN isnewfor5 TEXT default '';";
				db.execSQL(alterSql);
			}
			if(!columnExists(db,"user","isnewfor15")) {
				String alterSql = "ALTER TABLE `user` ADD COLUMN isnewfor15 TEXT default '';";
				db.execSQL(alterSql);
			}
		}
				
		// downloadInfo is created here rather than in createTables, so any database that lacks it
		// gets it without a version change.
		if (!tableExists(db, "downloadInfo")) {
			String DOWNLOAD_INFO_TABLE_CREATE = "create table IF NOT EXISTS "
					+ "downloadInfo" + " ("
					+ "_id integer PRIMARY KEY AUTOINCREMENT,"
					+ "state" + " TINYINT(1), "
					+ "isInstall" + "  TINYINT(1)," + "isCover"
					+ " TINYINT(1) ," + "appId"
					+ " VARCHAR(20) NOT NULL," + "apkName"
					+ " VARCHAR(20) NOT NULL," + "fileName"
					+ " VARCHAR(20) ," + "targetFolder"
					+ " VARCHAR(20) ," + "packgeName"
					+ " VARCHAR(20) NOT NULL," + "url"
					+ " VARCHAR(100) NOT NULL," + "targetPath"
					+ "  VARCHAR(100) NOT NULL,"
					+ "downloadLength"
					+ " NUMBER(100) NOT NULL DEFAULT 0,"
					+ "totalLength" + " NUMBER(100) DEFAULT 0" + ")";
			db.execSQL(DOWNLOAD_INFO_TABLE_CREATE);
		}
	}

}
