package com.taltavik.newgameproject.shop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers of the shop and HUD: level timer text, build-time text, timestamps.
 */
public class Time {

    /** Level timer text "m:ss"; negative times show as 0:00. */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }

    /** Build-time text: "1h 05m", "3m 07s" or "45s". */
    public static String format(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int rest = seconds % 60;
        if (hours > 0) {
            return hours + "h " + (minutes < 10 ? "0" : "") + minutes + "m";
        }
        if (minutes > 0) {
            return minutes + "m " + (rest < 10 ? "0" : "") + rest + "s";
        }
        return rest + "s";
    }

    /** Milliseconds to seconds. */
    public static float toSeconds(long millis) {
        return millis / 1000f;
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
