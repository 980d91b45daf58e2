/*
 * Contract for an analytics backend: logging events, setting user properties and exposing a client
 * id.
 */
package com.taltavik.riextensions.analytics.analyticsri;

public interface AnalyticsClient {
    void logEvent(String eventName, String eventParams, boolean isPersistent);
    void setProperty(String propertyKey,String propertyValue);
    String getClientId();
}
