package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Forwards analytics events to AppsFlyer once AppsFlyerManager has started it, filtered by the
 * remote "event_filter": an excluded event is never sent, and when any event is included only the
 * included ones are sent.
 */
public class AppsFlyerAnalytics {
    public static final HashSet<String> includedEvents = new HashSet<>();
    public static final HashSet<String> excludedEvents = new HashSet<>();

    /**
     * Clears the filters; AppsFlyerManager adds the current ones right after.
     */
    public static synchronized void init() {
        includedEvents.clear();
        excludedEvents.clear();
    }

    public static synchronized void addIncludedEvent(String eventName) {
        includedEvents.add(eventName);
    }

    public static synchronized void addExcludedEvent(String eventName) {
        excludedEvents.add(eventName);
    }

    public static synchronized boolean isEventAllowed(String eventName) {
        if (excludedEvents.contains(eventName)) {
            return false;
        }
        return includedEvents.isEmpty() || includedEvents.contains(eventName);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (!AppsFlyerManager.getInstance().isInitialized() || !isEventAllowed(eventName)) {
            return;
        }
        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.context, eventName, new HashMap<String, Object>(params));
    }

    /**
     * Sends AppsFlyer's purchase event with the Play receipt, so it can be checked on their side.
     */
    public static void logPurchase(String sku, String signature, String originalJson) {
        if (!AppsFlyerManager.getInstance().isInitialized()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("af_content_id", sku);
        params.put("af_quantity", 1);
        params.put("signature", signature);
        params.put("purchaseData", originalJson);
        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.context, "af_purchase", params);
    }
}
