/*
 * Writes download debug messages to Android's error log under a shared tag, but only while
 * debugEnabled is true.
 */
package com.game.alarm.download;

import android.util.Log;

public class DownloadLog {
	public static String logTag = "OkHttpUtils";
	public static boolean debugEnabled = false;
	public static void log(String message){
		if(debugEnabled)
			Log.e(logTag, message);
	}
}
