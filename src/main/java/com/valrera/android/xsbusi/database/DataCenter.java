/*
 * Reads and writes int and String values in one private SharedPreferences file. Writes go through
 * apply, so a new value can be read at once while the disk write happens in the background.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * Key/value store of the SDK: one SharedPreferences file of XSBusi.context.
 */
public class DataCenter {
    private static final String FILE_NAME = "xsbusi_data";

    /**
     * Looked up on every call, so XSBusi.context must be set before any method here runs.
     */
    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
