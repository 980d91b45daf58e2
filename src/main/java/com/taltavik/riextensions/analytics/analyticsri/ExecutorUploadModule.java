/*
 * Uploads cached analytics events. uploadInBackground runs uploadPendingData on a single-thread
 * executor. uploadPendingData takes one chunk from RIAnalyticsAgent and clears pending upload
 * workers. It then either schedules a delayed WorkManager dump while the batching window is open,
 * or schedules fallback workers and posts the chunk directly. A successful post cancels the
 * fallback workers and has the agent drop the uploaded events from its cache.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {
    /**
     * A single thread, together with the synchronized uploadPendingData, keeps uploads from
     * overlapping.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public String getUploadUrl() {
        return AppInitializeConfig.getInstance().getAnalyticsUrl();
    }

    /**
     * Loaded once at construction; the default "0" makes the first call see a very large elapsed
     * time, so it skips the batching wait.
     */
    public long lastUploadTime = Long.parseLong(RIAnalyticsHelper.loadStoredValue("lastUploadTimeForAnalytics", "0"));

    public final void updateLastUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        RIAnalyticsHelper.storeValue("lastUploadTimeForAnalytics", lastUploadTime + "");
    }

    public void markReportUploaded(String data, boolean inBackground) {
        RIAnalyticsAgent.recordUploadedReport(data, inBackground);
    }

    /**
     * IT JUST SCHEDULE UPLOAD WORKER
     */
    public final void scheduleWorkers(String report, long delayInSeconds, long delayInSecondsBetweenRetries, String headers, String... tags) {
        // Reports over 8192 encoded bytes are decoded and re-split into encoded chunks, up to the
        // configured chunk count. Each chunk is staggered, for example with delay 10 and gap 5 at
        // 10, 15 and 20 seconds. Unused chunk slots are null and are skipped.
        if (report.getBytes().length > 8192) {
            String[] reports = RIAnalyticsAgent.splitIntoChunks(RIAnalyticsAgent.encoder.decode(report), 8192, AppInitializeConfig.getInstance().getMaxChunkCount());
            for (int i = 0; i < reports.length; i++) {
                if (reports[i] == null) {
                    continue;
                }
                WorkManagerHelper.scheduleUpload(reports[i], headers, delayInSeconds + i * delayInSecondsBetweenRetries, getUploadUrl(), tags);
            }
        } else {
            WorkManagerHelper.scheduleUpload(report, headers, delayInSeconds, getUploadUrl(), tags);
        }
    }

    public final synchronized void uploadPendingData() {
        int initialDelaySeconds = AppInitializeConfig.getInstance().getInitialUploadDelay();
        int delayBetweenRetries = AppInitializeConfig.getInstance().getUploadDelayBetweenWorkers();
        long maxUploadPeriodInSeconds = AppInitializeConfig.getInstance().getMaxUploadPeriod();

        long secondsSinceLastUpload = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);

        // A negative span, such as from a clock moved backward, is treated as a full period, which
        // makes waitTime 0 so the upload goes ahead.
        if (secondsSinceLastUpload < 0) {
            secondsSinceLastUpload = maxUploadPeriodInSeconds;
        }
        // Only the first chunk is used; events beyond it stay cached for a later call.
        int requiredChunkCount = 1;
        String[] data = RIAnalyticsAgent.getNextUploadChunks(AppInitializeConfig.getInstance().getMaxUploadDataSize(), requiredChunkCount);

        DictionaryKeyValue deviceParams = RIAnalyticsHelper.getDeviceParams();
        String headers = RIAnalyticsHelper.encodeParams(deviceParams);

        String dataToUpload = data[0];
        if (dataToUpload == null) {
            RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader");
            return;
        }
        try {

            //Cancel older 'ri_analytics' workers any time this function is called
            WorkManagerHelper.cancelWorkersByTag("ri_analytics_reliable");
            // Both tags are cleared before rescheduling, so repeated calls leave only the latest
            // set of workers pending.
            WorkManagerHelper.cancelWorkersByTag("ri_analytics");


            // while the upload period hasn't elapsed and the data is below the size limit,
            //we will give certain time to poll data in hope of getting larger data chunk.
            long waitTime = maxUploadPeriodInSeconds - secondsSinceLastUpload;
            // For example, with a 60 s period and 20 s elapsed, waitTime is 40. If the chunk is
            // under the size limit, a dump is scheduled at 40 s plus the extra delay and the
            // method returns without posting or updating lastUploadTime.
            boolean shouldWait = waitTime > 0 && dataToUpload.getBytes().length < AppInitializeConfig.getInstance().getMaxUploadDataSize();
            if (shouldWait) {
                // schedule a worker that will auto dump the current data later
                long autoDumpTime = waitTime + AppInitializeConfig.getInstance().getAutoDumpExtraDelay();
                RIAnalyticsDebug.log("Scheduling auto remaining data dump after " + autoDumpTime + "s, dataToUpload is :" + dataToUpload, "RIAnalyticsAgent");
                scheduleWorkers(dataToUpload, autoDumpTime, delayBetweenRetries, headers, "ri_analytics_reliable", "ri_analytics");
                //and then postpone here
                RIAnalyticsDebug.log("Can Schedule Actual Upload after " + waitTime + "s, dataToUpload is :" + dataToUpload, "RIAnalyticsAgent");
                return;
            }


            try {
                // Fallback workers are scheduled before the direct post so the data still goes out
                // if the post fails; a successful post cancels them.
                scheduleWorkers(dataToUpload, initialDelaySeconds, delayBetweenRetries, headers, "ri_analytics");
            } catch (Exception e) {
                RIAnalyticsDebug.log("Exception in scheduling workers...", "ExecutorUploader", "Error");
                e.printStackTrace();
            }
            // Updated before the post, whatever its result, which starts a new batching window.
            updateLastUploadTime();
            RIAnalyticsDebug.log("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");
            // The request body reuses the device params and adds the data; the worker headers were
            // encoded before these fields were added.
            deviceParams.put("data", dataToUpload);
            deviceParams.put("requestSource", "executor");
            deviceParams.put("requestTime", "" + System.currentTimeMillis());
            deviceParams.put("scheduleTime", "" + System.currentTimeMillis());
            String encodedParams = RIAnalyticsHelper.encodeParams(deviceParams);
            String response = RIAnalyticsHelper.postRequest(getUploadUrl(), AppInitializeConfig.getInstance().getRequestTimeout(), AppInitializeConfig.getInstance().getRequestTimeout(), encodedParams, "POST");
            RIAnalyticsDebug.log("Received Response:-" + response, "ExecutorUploader");
            // Success means a non-null response that does not contain "error". The decoded data is
            // then removed from the cache on this thread.
            if (response != null && !response.contains("error")) {
                WorkManagerHelper.cancelWorkersByTag("ri_analytics");
                markReportUploaded(RIAnalyticsAgent.encoder.decode(dataToUpload), false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
    }

    public void uploadInBackground() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadPendingData();
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }
}
