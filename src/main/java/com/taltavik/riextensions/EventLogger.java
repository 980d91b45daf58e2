/*
 * Writes event text to the Android log under one tag: logEvent at info level and e at error level,
 * with a null event written as "null".
 */
package com.taltavik.riextensions;

import android.util.Log;

/**
 * Breadcrumb log for the "RI_*" tags. It never throws.
 */
public class EventLogger {
    public static final String TAG = "RI_Events";

    public static void logEvent(String event) {
        try {
            Log.i(TAG, String.valueOf(event));
        } catch (Throwable ignored) {
        }
    }

    public static void e(String event) {
        try {
            Log.e(TAG, String.valueOf(event));
        } catch (Throwable ignored) {
        }
    }
}
