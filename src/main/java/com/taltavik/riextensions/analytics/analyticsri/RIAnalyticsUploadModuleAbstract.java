package com.taltavik.riextensions.analytics.analyticsri;

/**
 * What the agent needs from an upload module: where reports go, how to start an upload and how to
 * mark a report as uploaded.
 */
public interface RIAnalyticsUploadModuleAbstract {
    String getUploadUrl();

    void uploadInBackground();

    void markReportUploaded(String data, boolean inBackground);
}
