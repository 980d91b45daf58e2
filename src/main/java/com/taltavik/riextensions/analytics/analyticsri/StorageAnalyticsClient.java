package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Storage;

/**
 * The Android analytics client: it keeps the properties the agent hands it in the extensions'
 * Storage, so the upload cache ("analyticsReport_cached") outlives the app; AnalyticsManager.init
 * reads it back. Logged events (the last uploaded report) are not kept: nothing reads them.
 */
public class StorageAnalyticsClient implements AnalyticsClient {

    @Override
    public void logEvent(String eventName, String eventParams, boolean isPersistent) {
    }

    @Override
    public void setProperty(String propertyKey, String propertyValue) {
        Storage.save(propertyKey, propertyValue);
    }

    @Override
    public String getClientId() {
        return "android";
    }
}
