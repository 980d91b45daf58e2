package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Storage;

/**
 * The Android analytics client: it keeps what the agent hands it in the extensions' Storage, so
 * the upload cache ("analyticsReport_cached") and the last uploaded report
 * ("analyticsReport_uploaded") outlive the app; AnalyticsManager.init reads the cache back.
 */
public class StorageAnalyticsClient implements AnalyticsClient {

    @Override
    public void logEvent(String eventName, String eventParams, boolean isPersistent) {
        Storage.save(eventName, eventParams);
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
