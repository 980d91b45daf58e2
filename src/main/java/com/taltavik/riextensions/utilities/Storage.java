package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Persistent string store in a prefs file of its own, so that the values kept here are not posted
 * with the default prefs. get/getValue, set/save/saveValue are the same operations.
 */
public class Storage {
    public static final String PREFS_NAME = "com.taltavik.riextensions.storage";

    private static SharedPreferences prefs() {
        if (ExtensionManager.activity == null) return MemoryPrefs.get(PREFS_NAME);
        return ((Context) ExtensionManager.activity).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void save(String key, String value) {
        set(key, value);
    }

    public static void saveValue(String key, String value) {
        set(key, value);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
