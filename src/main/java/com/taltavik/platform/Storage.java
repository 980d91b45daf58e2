package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;

/**
 * Persistent string key/value store for game config and saves, over libGDX Preferences (file
 * {@link #PREFERENCES_NAME}). setValue() only marks the store dirty ({@link #pendingSave}); GameGDX then
 * flushes it on its storage thread. save(key, value) writes and flushes at once. Before libGDX has
 * started (no Gdx.app) values are kept in memory; they move to its Preferences once it runs.
 */
public class Storage {

    public static final String PREFERENCES_NAME = "com.taltavik.game";

    /** Set when values were changed without flushing; GameGDX flushes and clears it once a frame. */
    public static volatile boolean pendingSave;

    private static Preferences preferences;
    private static Application boundApp;
    private static final HashMap<String, String> memory = new HashMap<>();

    private static Preferences prefs() {
        // The store of the running application: a new application (a relaunch) reads its own.
        if (Gdx.app != boundApp) {
            boundApp = Gdx.app;
            preferences = boundApp == null ? null : boundApp.getPreferences(PREFERENCES_NAME);
        }
        if (preferences != null && !memory.isEmpty()) {
            synchronized (Storage.class) {
                for (java.util.Map.Entry<String, String> e : memory.entrySet()) {
                    preferences.putString(e.getKey(), e.getValue());
                }
                memory.clear();
            }
        }
        return preferences;
    }

    /** The stored value of key, or defaultValue when the key was never stored. */
    public static synchronized String getValue(String key, String defaultValue) {
        Preferences p = prefs();
        if (p == null) {
            return memory.containsKey(key) ? memory.get(key) : defaultValue;
        }
        return p.contains(key) ? p.getString(key, defaultValue) : defaultValue;
    }

    public static String get(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static String load(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    /** Stores value under key; the flush follows through pendingSave. */
    public static synchronized void setValue(String key, String value) {
        Preferences p = prefs();
        if (p == null) {
            memory.put(key, value);
        } else {
            p.putString(key, value);
        }
        pendingSave = true;
    }

    public static void saveString(String key, String value) {
        save(key, value);
    }

    /** Stores value under key and writes the store out. */
    public static void save(String key, String value) {
        setValue(key, value);
        save();
    }

    /** Writes every stored value out. */
    public static synchronized void save() {
        Preferences p = prefs();
        if (p != null) {
            p.flush();
            pendingSave = false;
        }
    }

    public static synchronized void remove(String key) {
        Preferences p = prefs();
        if (p == null) {
            memory.remove(key);
        } else {
            p.remove(key);
        }
        pendingSave = true;
    }

    public static synchronized boolean contains(String key) {
        Preferences p = prefs();
        return p == null ? memory.containsKey(key) : p.contains(key);
    }
}
