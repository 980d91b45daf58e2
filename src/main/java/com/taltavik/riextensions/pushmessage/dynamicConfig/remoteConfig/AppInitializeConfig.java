package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * The "app initialize" config: server URLs, upload timings and switches. Its values come from the
 * JSON stored in the default prefs under "appInitializeJson", read on the first getInstance() and
 * again on refresh(). Each key is the member's name without "get"/"is" (for example
 * {"analyticsUrl":"https://...","maxWorkers":3,"downloadAdsOneAtATime":true}); a missing key, or
 * no stored JSON, gives the default.
 */
public class AppInitializeConfig {
    public static AppInitializeConfig instance;
    public static long initTrackingTimeout = 60000;

    public boolean downloadAdsOneAtATime;
    public boolean muteMusicDuringAds;
    public boolean shutdownExecutorsOnClear;
    public boolean enabled;

    public volatile JSONObject config = new JSONObject();

    public static synchronized AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
            instance.refresh();
        }
        return instance;
    }

    /**
     * Stored text that is missing or does not parse leaves every value at its default.
     */
    public void refresh() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(Utility.getStoredString("appInitializeJson", "{}"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        config = json;
        initTrackingTimeout = json.optLong("initTrackingTimeout", 60000);
        downloadAdsOneAtATime = json.optBoolean("downloadAdsOneAtATime", false);
        muteMusicDuringAds = json.optBoolean("muteMusicDuringAds", false);
        shutdownExecutorsOnClear = json.optBoolean("shutdownExecutorsOnClear", false);
        enabled = json.optBoolean("enabled", false);
    }

    public JSONObject getConfig() {
        return config;
    }

    public String getAnalyticsUrl() {
        return config.optString("analyticsUrl", "https://analytics.example/analytics/upload.php");
    }

    public String getAdServerUrl() {
        return config.optString("adServerUrl", "http://adserver.example/adManager/serverside/ad.php?gaID=0");
    }

    /** The game's leaderboard (ViewLeaderBoard); the URL the code names when not set. */
    public String getLeaderboardUrl(String codeUrl) {
        return config.optString("leaderboardUrl", codeUrl);
    }

    /** One level's top entries (ScreenLeaderboardSubSet); the URL the code names when not set. */
    public String getLeaderboardSubSetUrl(String codeUrl) {
        return config.optString("leaderboardSubSetUrl", codeUrl);
    }

    /** The asset-bundle version check (Game.preloadAssetBundles). */
    public String getAssetBundleUrl() {
        return config.optString("assetBundleUrl", "https://assets.example/RemoteAssets/getAssetBundle6.php");
    }

    public int getMaxChunkCount() {
        return config.optInt("maxChunkCount", 5);
    }

    /** Seconds. */
    public int getInitialUploadDelay() {
        return config.optInt("initialUploadDelay", 10);
    }

    /** Seconds. */
    public int getUploadDelayBetweenWorkers() {
        return config.optInt("uploadDelayBetweenWorkers", 5);
    }

    /** Seconds. */
    public long getMaxUploadPeriod() {
        return config.optLong("maxUploadPeriod", 300);
    }

    /** Bytes. */
    public long getMaxUploadDataSize() {
        return config.optLong("maxUploadDataSize", 8192);
    }

    /** Seconds. */
    public long getAutoDumpExtraDelay() {
        return config.optLong("autoDumpExtraDelay", 10);
    }

    /** Milliseconds. */
    public int getRequestTimeout() {
        return config.optInt("requestTimeout", 30000);
    }

    public int getMaxWorkers() {
        return config.optInt("maxWorkers", 5);
    }

    /** Milliseconds. */
    public int getConnectionTimeout() {
        return config.optInt("connectionTimeout", 15000);
    }

    public int getConnectTimeout() {
        return getConnectionTimeout();
    }

    /** Milliseconds. */
    public int getReadTimeout() {
        return config.optInt("readTimeout", 30000);
    }

    /** Milliseconds. */
    public long getAttributionTimeout() {
        return config.optLong("attributionTimeout", 5000);
    }

    public boolean isAppPrefsParamsEnabled() {
        return config.optBoolean("appPrefsParamsEnabled", false);
    }

    public String getCountryCode() {
        return config.optString("countryCode", "");
    }
}
