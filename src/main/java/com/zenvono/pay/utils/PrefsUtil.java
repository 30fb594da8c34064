/*
 * Reads and writes single values in the app-private SharedPreferences file "config", the same
 * store NoticeUtil uses for "is_vip". Every write uses commit, which writes synchronously on the
 * calling thread before returning.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static void putString(Context context, String key,
                                  String string) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString(key, string).commit();
    }

    /**
     * Returns the preferences object so the caller can read it again without a second lookup.
     */
    public static SharedPreferences saveInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
        return prefs;
    }

    public static SharedPreferences putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).commit();
        return prefs;
    }

    public static String getString(Context context, String key,
                                    String defValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Returns defValue when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    /**
     * The result is boxed, but it is never null here, because defValue covers an absent key.
     */
    public static Boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

}
