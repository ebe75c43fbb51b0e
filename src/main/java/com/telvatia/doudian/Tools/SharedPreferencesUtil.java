/*
 * Static helpers that open a named preferences file in private mode on every call and read or
 * write one typed value by key. The put methods each write one key and call commit, which saves
 * synchronously and returns a success flag that they discard. The get methods return defValue when
 * the key is absent. clear empties the whole file and returns the commit result.
 */
package com.telvatia.doudian.Tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * The file is created on first write if it does not exist; callers must use the same fileName
     * and key to read the value back.
     */
    public static void putString(String fileName, String key, String value, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        // commit blocks until the write reaches storage, so avoid calling these on the main thread
        // in a loop.
        editor.commit();
    }

    public static void putInt(String fileName, String key, int value, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(String fileName, String key, boolean value, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(String fileName, String key, long value, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putFloat(String fileName, String key, float value, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putFloat(key, value);
        editor.commit();
    }


    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException, for example getInt on a key written by putString.
     */
    public static String getString(String fileName, String key, String defValue, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return spf.getString(key, defValue);
    }

    public static int getInt(String fileName, String key, int defValue, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return spf.getInt(key, defValue);
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return spf.getBoolean(key, defValue);
    }

    public static long getLong(String fileName, String key, long defValue, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return spf.getLong(key, defValue);
    }

    /**
     * Float values round-trip exactly, but doubles must be narrowed by the caller before putFloat.
     */
    public static float getFloat(String fileName, String key, float defValue, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return spf.getFloat(key, defValue);
    }

    /**
     * Removes every key in fileName, not just those written through this class; true means the
     * empty file was saved.
     */
    public static boolean clear(String fileName, Context context) {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.clear();
        // Unlike the put methods, the commit result is passed back so callers can check it.
        return editor.commit();
    }
}
