/*
 * Persists download records in the downloadInfo table of the database that SdCardDbHelper opens
 * through SdCardContext. getInstance builds the single DAO and its helper on the first call, and
 * later calls return that object and ignore their Context. Each public method gets the writable
 * database through openDatabase, which logs and returns null on failure, so an operation does
 * nothing (or returns an empty list or false) when the database cannot be opened. save writes a
 * record keyed by url, deleteByUrl removes by url, and queryAll maps every row through
 * DownloadInfo.fromCursor.
 */
package com.zenvono.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvono.pay.utils.LogUtil;
import com.game.alarm.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {
	private static DownloadInfoDao instance;
	private static SdCardDbHelper dbHelper;
	private Context context;

	private DownloadInfoDao(Context context) {
		this.context = context;
	}

	private static SdCardDbHelper getDbHelper(Context context) {
		SdCardContext sdCardContext = new SdCardContext(context);
		return new SdCardDbHelper(sdCardContext);
	}

	/**
	 * The Context from the first call fixes both the DAO and its helper; later Contexts are never
	 * used.
	 */
	public static DownloadInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadInfoDao(context);
			dbHelper = getDbHelper(context);
		}
		return instance;
	}

	/**
	 * Returns null instead of throwing when the helper cannot open the database, so every caller
	 * checks the result before use.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			LogUtil.e("DownloadInfoDao", e);
		}
		return db;
	}

	/**
	 * Never returns null: an unopenable database or a failing query yields an empty or partial
	 * list, and the cursor is closed in every case.
	 */
	public List<DownloadInfo> queryAll() {
		List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
		Cursor cursor = null;
		try {
			if (openDatabase() != null) {
				String sql = "select * from downloadInfo ";
				cursor = openDatabase().rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						downloadInfoList.add(DownloadInfo.fromCursor(cursor));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return downloadInfoList;
	}

	/**
	 * Returns true only when at least one row with exactly this url was removed; a thrown
	 * exception is printed and yields false.
	 */
	public boolean deleteByUrl(String url) {
		int affects = 0;
		try {
			if (openDatabase() != null) {
				affects = openDatabase().delete("downloadInfo", "url=?",
						new String[] { url });
			}

			if (affects > 0) {
				LogUtil.e(getClass().getSimpleName(), "下载信息被删除从Disk");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return affects > 0;
	}

	/**
	 * Update runs first and insert follows only when no row matched, so saving the same url again
	 * rewrites its row instead of adding one; a missing database skips the write silently.
	 */
	public void save(DownloadInfo downloadInfo) {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			try {
				ContentValues values = new ContentValues();
				String url = downloadInfo.getUrl();
				values.put("appId", downloadInfo.getAppId());
				values.put("packgeName", downloadInfo.getPackageName());
				values.put("state", downloadInfo.getStatus());
				values.put("isCover", downloadInfo.isCover());
				values.put("isInstall", downloadInfo.isInstalled());
				values.put("url", downloadInfo.getUrl());
				values.put("fileName", downloadInfo.getFileName());
				values.put("apkName", downloadInfo.getApkName());
				values.put("targetPath", downloadInfo.getFilePath());
				values.put("targetFolder", downloadInfo.getDirectory());
				values.put("downloadLength", downloadInfo.getCurrentBytes());
				values.put("totalLength", downloadInfo.getTotalBytes());
				// Insert only when no existing row for this url was updated
				int affects = db.update("downloadInfo", values, "url=?",
						new String[] { url });
				if (affects == 0) {
					db.insert("downloadInfo", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
