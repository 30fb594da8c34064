/*
 * Writes Android log lines under a fixed prefix plus the tag, only while debugEnabled is true,
 * splitting long messages into pieces of at most 4096 characters.
 */
package com.zenvono.commonapi.util;

import android.util.Log;

/**
 * @类名：Logger
 * @类路径：com.zenvono.commonapi.util.Logger
 */
public class Logger {

    private static String logPrefix = "gamesdk----";
    private static boolean debugEnabled = false;

    private static long timestamp = 0;

    public static void logInfo(String tag, String info) {
        if (debugEnabled) {
            if (info != null && info.length() > 0) { // 字符数不能太大，分割日志
                // Counts the full chunks before the last one: length 4096 gives 0 and a single
                // call, while length 4097 gives 1, logging [0,4096) and then [4096,4097).
                int loopNum = (info.length() - 1) / 4096;
                int pos = 0;
                for (int i = 0; i < loopNum; i++) {
                    int nextPos = pos + 4096;
                    Log.i(logPrefix + tag, info.substring(pos, nextPos));
                    pos = nextPos;
                }
                Log.i(logPrefix + tag, info.substring(pos, info.length()));
            } else { // 空数据
                // Null or empty text is logged under the prefix alone, without the tag.
                Log.i(logPrefix, info);
            }
        }
    }

    public static void logError(String tag, String info) {
        if (debugEnabled) {
            if (info != null && info.length() > 0) { // 字符数不能太大，分割日志
                // Same chunking as logInfo, at error level.
                int loopNum = (info.length() - 1) / 4096;
                int pos = 0;
                for (int i = 0; i < loopNum; i++) {
                    int nextPos = pos + 4096;
                    Log.e(logPrefix + tag, info.substring(pos, nextPos));
                    pos = nextPos;
                }
                Log.e(logPrefix + tag, info.substring(pos, info.length()));
            } else { // 空数据
                Log.e(logPrefix, info);
            }
        }
    }
}
