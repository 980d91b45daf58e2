package com.taltavik.riextensions.cloudstore;

import android.content.SharedPreferences;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;
import java.util.Set;

/**
 * Restores fetched cloud-save data into the game's two prefs files, the same two that
 * Utility.buildDataBlob reads for upload.
 */
public class CloudSyncManager {

    /**
     * The fetched data wins over local values. A key goes back to each file that already holds
     * it, with the type it has there; a key neither file has goes to the game's store.
     */
    public static void onCloudDataFetched() {
        Map<String, String> data = GoogleGameSyncV2.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        SharedPreferences appPrefs = Utility.getPrefs("com.taltavik." + Utility.getAppName().replace(" ", "_"));
        SharedPreferences gamePrefs = Utility.getPrefs("com.taltavik.game");
        Map<String, ?> appValues = appPrefs.getAll();
        Map<String, ?> gameValues = gamePrefs.getAll();
        SharedPreferences.Editor appEdit = appPrefs.edit();
        SharedPreferences.Editor gameEdit = gamePrefs.edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            boolean inApp = appValues.containsKey(key);
            if (inApp) {
                put(appEdit, appValues.get(key), key, entry.getValue());
            }
            if (gameValues.containsKey(key) || !inApp) {
                put(gameEdit, gameValues.get(key), key, entry.getValue());
            }
        }
        appEdit.commit();
        gameEdit.commit();
        Debug.log("CloudSyncManager>> restored " + data.size() + " values");
    }

    /**
     * Writes the text with the type of the current value, so the game's typed getters keep
     * working. A value that does not parse as that type, or a string set (its text form cannot be
     * read back), leaves the local value as it is.
     */
    private static void put(SharedPreferences.Editor edit, Object current, String key, String value) {
        try {
            if (current instanceof Integer) {
                edit.putInt(key, Integer.parseInt(value));
            } else if (current instanceof Long) {
                edit.putLong(key, Long.parseLong(value));
            } else if (current instanceof Float) {
                edit.putFloat(key, Float.parseFloat(value));
            } else if (current instanceof Boolean) {
                edit.putBoolean(key, Boolean.parseBoolean(value));
            } else if (!(current instanceof Set)) {
                edit.putString(key, value);
            }
        } catch (NumberFormatException e) {
            Debug.log("CloudSyncManager>> kept local " + key + ": " + e.getMessage());
        }
    }
}
