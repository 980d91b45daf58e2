/*
 * An in-memory SharedPreferences for runs with no Android activity. get returns one shared
 * instance per name, filling it from the optional properties file only when it is created. Reads
 * go through value, which gives the default only when the key is absent. Edits collect in the
 * Editor's own map until commit applies them under the values lock. Nothing is written back to the
 * file, and change listeners are never called.
 */
package com.taltavik.riextensions.utilities;

import android.content.SharedPreferences;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Prefs of a run without an Android host (the desktop start): the extensions keep their values in
 * memory for the run, one instance per prefs name. A run sets stored values with the system
 * property "prefs.file", a properties file whose keys are "prefsName/key" (for example
 * "_remote_config_/LEADERBOARD_SHOW_BUTTON_LEVEL_THRESHOLD=1"); the values are strings.
 */
public class MemoryPrefs implements SharedPreferences {
    /**
     * Guarded by the class lock that the synchronized get holds.
     */
    private static final Map<String, MemoryPrefs> all = new HashMap<>();
    /**
     * Guarded by its own monitor in every read and in commit, so a reader sees either all of a
     * commit or none of it.
     */
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized MemoryPrefs get(String name) {
        MemoryPrefs prefs = all.get(name);
        if (prefs == null) {
            prefs = new MemoryPrefs();
            all.put(name, prefs);
            // The empty default means no file is set, so the new prefs start empty.
            String file = System.getProperty("prefs.file", "");
            if (!file.isEmpty()) {
                Properties stored = new Properties();
                // If reading fails, the stack trace is printed and the prefs keep only what
                // Properties managed to load before the failure.
                try (FileReader reader = new FileReader(file)) {
                    stored.load(reader);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                for (String key : stored.stringPropertyNames()) {
                    // For example, for get("storage") the line "storage/level=3" is stored as key
                    // "level" with the String "3"; keys with other prefixes are skipped.
                    if (key.startsWith(name + "/")) prefs.values.put(key.substring(name.length() + 1), stored.getProperty(key));
                }
            }
        }
        return prefs;
    }

    private Object value(String key, Object defaultValue) {
        synchronized (values) {
            return values.containsKey(key) ? values.get(key) : defaultValue;
        }
    }

    /**
     * A copy taken under the lock, so the returned map does not change with later commits.
     */
    @Override public Map<String, ?> getAll() { synchronized (values) { return new HashMap<>(values); } }
    @Override public String getString(String key, String defValue) { return (String) value(key, defValue); }
    @SuppressWarnings("unchecked")
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return (Set<String>) value(key, defValues); }
    /**
     * The cast needs an Integer, as putInt stores; a value that came from the prefs file is a
     * String and fails this cast, as it does in the other typed getters.
     */
    @Override public int getInt(String key, int defValue) { return (Integer) value(key, defValue); }
    @Override public long getLong(String key, long defValue) { return (Long) value(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return (Float) value(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return (Boolean) value(key, defValue); }
    @Override public boolean contains(String key) { synchronized (values) { return values.containsKey(key); } }
    /**
     * Listeners are not kept, so nothing is ever told of a change.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { }

    @Override
    public Editor edit() {
        return new Editor() {
            // Pending edits, unseen by reads until commit.
            private final Map<String, Object> changes = new HashMap<>();
            private boolean clear;

            @Override public Editor putString(String key, String value) { changes.put(key, value); return this; }
            @Override public Editor putStringSet(String key, Set<String> value) { changes.put(key, value); return this; }
            @Override public Editor putInt(String key, int value) { changes.put(key, value); return this; }
            @Override public Editor putLong(String key, long value) { changes.put(key, value); return this; }
            @Override public Editor putFloat(String key, float value) { changes.put(key, value); return this; }
            @Override public Editor putBoolean(String key, boolean value) { changes.put(key, value); return this; }
            // A null value marks removal, so putString(key, null) also removes the key at commit.
            @Override public Editor remove(String key) { changes.put(key, null); return this; }
            @Override public Editor clear() { clear = true; return this; }

            @Override
            public boolean commit() {
                synchronized (values) {
                    // clear is applied before the changes, so edit().clear().putInt("a",
                    // 1).commit() leaves only "a".
                    if (clear) values.clear();
                    for (Map.Entry<String, Object> change : changes.entrySet()) {
                        if (change.getValue() == null) values.remove(change.getKey());
                        else values.put(change.getKey(), change.getValue());
                    }
                }
                return true;
            }

            // Runs synchronously here, just like commit.
            @Override public void apply() { commit(); }
        };
    }
}
