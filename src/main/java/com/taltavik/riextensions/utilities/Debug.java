/*
 * Logs under TAG to standard output when there is no Android activity, and to Logcat otherwise.
 * Setting enabled to false silences both paths.
 */
package com.taltavik.riextensions.utilities;

import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Logcat logger of the extensions, with an on/off switch.
 */
public class Debug {
    public static final String TAG = "RIExtensions";
    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled && ExtensionManager.activity == null) {
            System.out.println(TAG + ": " + message); // no Android host: the desktop start
        } else if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logException(String tag, Throwable t) {
        if (enabled && ExtensionManager.activity == null) {
            System.out.println(TAG + ": " + tag + " " + t);
        } else if (enabled) {
            // Log.e also records the throwable's stack trace, while the stdout branch prints only
            // its toString.
            Log.e(TAG, tag, t);
        }
    }
}
