package com.milerix.albuz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class for managing SharedPreferences
 * 
 *
 */
public class PreferencesUtil {

    // Set up shared Preferences
    public static final String PREF_NAME = "ALBUZ";
    public static final int MODE = Context.MODE_PRIVATE;

    private static final String SHPREF_KEY_BD_HASH = "SHPREF_KEY_BD_HASH";

    private static Context context;

    /**
     * Initialize with the context used for all accesses
     * 
     * @param ctx
     *            Context
     */
    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * Write a boolean to a key
     * 
     * @param key
     *            Key to save the boolean
     * @param value
     *            Value to save
     */
    public static void writeBoolean(String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Get a boolean from a key
     * 
     * @param key
     *            Key to get
     * @param defValue
     *            Default value
     * @return VALUE
     */
    public static boolean readBoolean(String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * Write an integer to a key
     * 
     * @param key
     *            Key to save the integer
     * @param value
     *            Value to save
     */
    public static void writeInteger(String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    /**
     * Get an integer from a key
     * 
     * @param key
     *            Key to get
     * @param defValue
     *            Default value
     * @return VALUE
     */
    public static int readInteger(String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    /**
     * Write a string to a key
     * 
     * @param key
     *            Key to save the string
     * @param value
     *            Value to save
     */
    public static void writeString(String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    /**
     * Get a string from a key
     * 
     * @param key
     *            Key to get
     * @param defValue
     *            Default value
     * @return VALUE
     */
    public static String readString(String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * Write a float to a key
     * 
     * @param key
     *            Key to save the float
     * @param value
     *            Value to save
     */
    public static void writeFloat(String key, float value) {
        getEditor(context).putFloat(key, value).commit();
    }

    /**
     * Get a float from a key
     * 
     * @param key
     *            Key to get
     * @param defValue
     *            Default value
     * @return VALUE
     */
    public static float readFloat(String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    /**
     * Write a long to a key
     * 
     * @param key
     *            Key to save the long
     * @param value
     *            Value to save
     */
    public static void writeLong(String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    /**
     * Get a long from a key
     * 
     * @param key
     *            Key to get
     * @param defValue
     *            Default value
     * @return VALUE
     */
    public static long readLong(String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * Get the shared Preferences
     * 
     * @param ctx
     *            Context
     * @return Preferences
     */
    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Get the editor to write to shared preferences
     * 
     * @param ctx
     *            Context
     * @return Editor
     */
    public static SharedPreferences.Editor getEditor(Context ctx) {
        return getPreferences(ctx).edit();
    }

    /**
     * Get the stored database hash
     * 
     * @return DB HASH
     */
    public static String getDBHash() {
        return readString(SHPREF_KEY_BD_HASH, "");
    }

    /**
     * Save the database hash
     * 
     * @param v
     *            DB HASH
     */
    public static void setLastUpdate(String v) {
        writeString(SHPREF_KEY_BD_HASH, v);
    }

}
