package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Remote config values: the local defaults below, overridden by the values stored in the
 * "_remote_config_" prefs. There is no fetch service here, so activate() just merges the two. A key
 * with no value reads as "" (as the Firebase SDK does).
 */
public class FirebaseRemoteConfigImpl {
    public static volatile Map<String, Object> values;

    /**
     * The values the game uses when nothing remote overrides them. Numbers stay numeric, since the
     * game parses them.
     */
    public static Map<String, Object> getDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("use_default_pref", "false");
        defaults.put("adFrequency", "2");
        defaults.put("bundleUpdateFrequency", "1");
        defaults.put("rateMe", "5-even");
        defaults.put("interstitialThresh", "-1");
        defaults.put("TOTAL_LEVEL_COUNT", "300");
        defaults.put("levelInfo", "");
        defaults.put("QUICK_SHOP_MULTIPLIER", "1");
        defaults.put("COINS_TO_ADD_LEVEL_CLEAR", "0");
        defaults.put("LVL_SELECT_START_LEVEL_COUNT", "5");
        defaults.put("LVL_SELECT_START_LAUNCH_COUNT", "3");
        defaults.put("LEADERBOARD_SHOW_BUTTON_LEVEL_THRESHOLD", "999");
        defaults.put("LEVELCLEAR_SHOW_AD_BUTTON_LEVEL_THRESHOLD", "5");
        defaults.put("SHOW_REMOVE_ADS_BUTTON_THRESHOLD_LEVEL_CLEAR", "5");
        defaults.put("SHOW_REMOVE_ADS_BUTTON_THRESHOLD_LEVEL_SELECT", "5");
        return defaults;
    }

    public static void activate() {
        Map<String, Object> merged = getDefaults();
        merged.putAll(Utility.getPrefs("_remote_config_").getAll());
        values = merged;
    }

    public static Map<String, Object> getValues() {
        if (values == null) {
            activate();
        }
        return values;
    }

    public static Object getValue(String key) {
        return getValues().get(key);
    }

    public static String getString(String key) {
        Object value = getValue(key);
        return value == null ? "" : value.toString();
    }

    public static TreeSet<String> getKeysByPrefix(String prefix) {
        TreeSet<String> keys = new TreeSet<>();
        for (String key : getValues().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Every key and value, sorted by key, e.g. "{TOTAL_LEVEL_COUNT=300, rateMe=5-even}".
     */
    public static String getConfigSummary() {
        return new TreeMap<>(getValues()).toString();
    }
}
