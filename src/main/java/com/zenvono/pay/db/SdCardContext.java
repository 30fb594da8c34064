/*
 * Redirects SQLite database files from the app's private storage to a folder on external storage,
 * so a SQLiteOpenHelper built on this Context opens its file there. Both openOrCreateDatabase
 * overloads route through getDatabasePath, which builds the folder and an empty file on demand and
 * returns null when external storage is not mounted or the file cannot be created.
 */
package com.zenvono.pay.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Context that places database files in the SDK's directory on external storage.
 */
public class SdCardContext extends ContextWrapper {

	public SdCardContext(Context base) {
		super(base);
	}

	/**
	 * The mode and factory arguments are ignored; the file at the redirected path is opened with
	 * no cursor factory.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
	
	/**
	 * The error handler is dropped as well, so the two-argument platform call applies its default
	 * error handling.
	 */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
	}
	
	@Override
	public File getDatabasePath(String name) {
		
		File result = null;

		String state = Environment.getExternalStorageState();
		boolean isExists = Environment.MEDIA_MOUNTED.equals(state);
		if (!isExists) {
			LogUtil.e("SD卡管理：", "SD卡不存在，请加载SD卡");
			LogUtil.e("DatabaseContext", "SD卡不存在，请加载SD卡");
		} else {
			 // When StorageUtil.rootDir is missing, a folder with download and cache subfolders is
			 // created under external storage; the database path itself is still built from
			 // StorageUtil.rootDir.
			 if(!StorageUtil.rootDir.exists()){
                 File rootFile = new File(Environment.getExternalStorageDirectory(),
                         "anfengdatabase");
                 File downloadFile = new File(rootFile,"download");
                 File cacheFile = new File(rootFile,"cache");
                 StorageUtil.createDirs(rootFile, downloadFile,cacheFile);
             }
			 String dbDir = StorageUtil.rootDir.getPath() + "/" + name;
			File dbFile = new File(dbDir);
			// Ends true when the file already exists or createNewFile succeeds; an IOException or
			// a false result leaves it false, so null is returned.
			boolean fileCreate = false;
			if (!dbFile.exists()) {
				try {
					fileCreate = dbFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				fileCreate = true;
			}
			if (fileCreate) {
				result = dbFile;
			}
		}
		return result;
	}
}
