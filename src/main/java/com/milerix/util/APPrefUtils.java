/*
 * Gives static typed reads and writes on one private SharedPreferences file, named after the
 * package with an _sdk suffix. init must run first, because every method reads mContext and
 * PREF_NAME, which stay null until then. Each write goes through apply, so reads see it at once
 * while the disk write happens in the background.
 */
package com.milerix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class APPrefUtils {

    private static Context mContext;
    public static String PREF_NAME;
    public final static int MODE = Context.MODE_PRIVATE;

    /**
     * Calling it again switches the file for all later calls, since the name is rebuilt from the
     * new context.
     */
    public static void init(Context context) {
        mContext = context;
        PREF_NAME = context.getPackageName() + "_sdk";
    }

    /**
     * The context argument is not used here or in getEditor; both act on the file chosen by init,
     * and clear removes every key in it.
     */
    public static void clearAll(Context context) {
        getEditor(context).clear().apply();
    }

    public static void writeBoolean(String key, boolean value) {
        getEditor(mContext).putBoolean(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void writeInteger(String key, int value) {
        getEditor(mContext).putInt(key, value).apply();
    }

    public static int readInteger(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void writeString(String key, String value) {
        getEditor(mContext).putString(key, value).apply();
    }

    public static String readString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void writeFloat(String key, float value) {
        getEditor(mContext).putFloat(key, value).apply();
    }

    public static float readFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public static void writeLong(String key, long value) {
        getEditor(mContext).putLong(key, value).apply();
    }

    public static long readLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREF_NAME, MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences().edit();
    }
}
