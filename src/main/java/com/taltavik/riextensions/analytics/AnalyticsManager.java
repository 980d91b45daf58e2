package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.analyticsri.ExecutorUploadModule;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.analytics.analyticsri.StorageAnalyticsClient;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics front door. init() brings up the RIAnalyticsAgent pipeline, which nothing else
 * does. Each logged event is cached by the agent, then an upload is requested (the upload module
 * decides whether to post now or later), and the event is offered to AppsFlyerAnalytics, whose
 * filters decide whether AppsFlyer gets it. Events logged before init are dropped.
 */
public class AnalyticsManager {
    public static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();
    public static boolean gdprConsent;

    public static void init() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            RIAnalyticsAgent.dateFormat = dateFormat;
            RIAnalyticsAgent.encoder = new Base64EncoderAndroid();
            RIAnalyticsAgent.writeExecutor = Executors.newSingleThreadExecutor();
            RIAnalyticsAgent.uploadExecutor = Executors.newSingleThreadExecutor();
            // Events not yet uploaded were kept by the client; they are uploaded in this run.
            RIAnalyticsHelper.client = new StorageAnalyticsClient();
            RIAnalyticsAgent.cachedReport = RIAnalyticsHelper.loadStoredValue("analyticsReport_cached", "");
            RIAnalyticsAgent.sessionStartTime = System.currentTimeMillis();
            // Sent as "firstSessionTimestamp": the start of the first session ever, kept in storage.
            RIAnalyticsAgent.sessionEndTime = Long.parseLong(RIAnalyticsHelper.loadStoredValue("FIRST_SESSION_TIMESTAMP", "" + RIAnalyticsAgent.sessionStartTime));
            RIAnalyticsHelper.storeValue("FIRST_SESSION_TIMESTAMP", "" + RIAnalyticsAgent.sessionEndTime);
            RIAnalyticsAgent.eventCounter = Integer.parseInt(RIAnalyticsHelper.loadStoredValue("EVENT_COUNTER", "0"));
            WorkManagerHelper.pendingData = new DictionaryKeyValueTyped<>();
            RIAnalyticsAgent.uploadModule = new ExecutorUploadModule();
            RIAnalyticsAgent.initialized = true;
            InitTracker.onModuleInitSuccess("Analytics");
        } catch (Exception e) {
            e.printStackTrace();
            InitTracker.onModuleInitFailed("Analytics");
        }
    }

    /**
     * Values are sent as text. The flag (false at every caller) does not change anything here.
     */
    public static void logEvent(String eventName, DictionaryKeyValue params, boolean flag) {
        if (!RIAnalyticsAgent.initialized) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        if (params != null) {
            Object[] keys = params.keys();
            for (int i = 0; i < keys.length; i++) {
                data.put("" + keys[i], "" + params.get(keys[i]));
            }
        }
        RIAnalyticsAgent.logEvent(eventName, data);
        requestUpload();
        AppsFlyerAnalytics.logEvent(eventName, data);
    }

    public static void logCustomEvent(String eventName, DictionaryKeyValue params, boolean flag) {
        logEvent(eventName, params, flag);
    }

    /**
     * Logged as "ri_purchase" with the custom parameters added.
     */
    public static void logPurchase(String name, String productId, int quantity, double price, String currency, String orderId, DictionaryKeyValue custom) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        if (custom != null) {
            params.putAll(custom);
        }
        params.put("productName", name);
        params.put("productId", productId);
        params.put("productQuantity", quantity);
        params.put("productPrice", price);
        params.put("currency", currency);
        params.put("orderId", orderId);
        logEvent("ri_purchase", params, false);
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    /**
     * The user's properties, sent with every upload (as text; the upload cannot take null values).
     */
    public static void addUserProperties(DictionaryKeyValue out) {
        out.put("countryCode", "" + ExtensionManager.countryCode);
        out.put("launchCount", "" + ExtensionManager.launchCount);
        out.put("sessionCount", "" + ExtensionManager.sessionCount);
        out.put("installationId", "" + Utility.getInstallationId());
        out.put("gdprConsent", "" + gdprConsent);
    }

    public static void runAsync(Runnable task) {
        asyncExecutor.submit(task);
    }

    /**
     * Returns at once: the upload is only started, and the app may end right after.
     */
    public static void onExit() {
        ExtensionManager.isAppExited = true;
        requestUpload();
    }

    /**
     * Queued behind the cache writes, so the upload sees every event logged before it.
     */
    public static void requestUpload() {
        if (!RIAnalyticsAgent.initialized) {
            return;
        }
        RIAnalyticsAgent.writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RIAnalyticsAgent.flushReports();
            }
        });
    }
}
