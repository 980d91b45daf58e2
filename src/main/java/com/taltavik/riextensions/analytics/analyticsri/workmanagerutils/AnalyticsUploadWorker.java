package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;

/**
 * Always reports success to WorkManager. The real outcome is the output "DATA": the uploaded
 * (encoded) events, which WorkManagerHelper.collectResults reads back, or "Failed".
 */
public class AnalyticsUploadWorker extends Worker {
    public AnalyticsUploadWorker(@NonNull Context context,
                                         @NonNull WorkerParameters params) {
        // The payload is exposed as progress so collectResults can recover it while this worker is
        // RUNNING.
        super(context, params);    //Constructor(called by WorkManager) with parameters for the worker
        //put data Which you want final result to contain in setProgress function
        setProgressAsync(new Data.Builder().putString("DATA", getInputData().getString("DATA")).build()); // setting the input data as progress, current progress is visible through the worker's info
    }

    @NonNull
    @Override
    public Result doWork() { //This function is automatically called by the system
        String result = "Failed"; //Result to be forwarded with output data
        RIAnalyticsDebug.log("Starting to upload data..", "UploadWorker");

        //Data handed to the worker when it was scheduled
        String data = getInputData().getString("DATA");
        try {
            // A null DATA throws here, and result stays "Failed".
            RIAnalyticsDebug.log("Uploading :-" + data.getBytes().length + " Bytes Starting at " + getInputData().getString("SCHEDULE_TIME"), "UploadWorker");
            // The body becomes
            // REQUEST_PARAMS&data=...&requestSource=uploadWorker<tags>&requestTime=...&scheduleTime=...
            // getTags() is a Set, so its toString, for example "[ri_analytics]", is appended
            // unencoded directly after "uploadWorker".
            String data1 = getInputData().getString("REQUEST_PARAMS") + "&data=" +  URLEncoder.encode(data, "UTF-8"); // appending data to post params
            String s = data1 + "&requestSource=uploadWorker" + getTags(); // appending worker tags, to the request
            data = s + "&requestTime=" + System.currentTimeMillis(); //appending request time (Time when the request actually took place)
            data = data + "&scheduleTime=" + getInputData().getString("SCHEDULE_TIME"); //appending scheduled time (Time when the request was scheduled)
            // The 30000 ms defaults apply only when the keys are absent from the input data.
            data = RIAnalyticsHelper.postRequest(getInputData().getString("URL"), getInputData().getInt("CONNECTION_TIMEOUT", 30000), getInputData().getInt("RESPONSE_READ_TIMEOUT", 30000), data, "POST"); // making the server request

            // if response is null (request failed) or contains error, then the request is failed
            if (data == null || data.contains("error")) {
                result = "Failed";
            } else {
                RIAnalyticsDebug.log("Processed.." + data, "UploadWorker");
                result = getInputData().getString("DATA");
            }
        } catch (Exception e) { //if exception occurs some where in code and works in failure
            try{
            e.printStackTrace();
            } catch (Exception e1){
                RIAnalyticsDebug.log("Exception in sending data...", "UploadWorker", "Error"); //Printing the exception
            }
        }
        // Cleared so a finished worker no longer exposes the payload as progress.
        setProgressAsync(new Data.Builder().build()); //Clearing the current progress
        // Success is returned even on failure, so WorkManager does not retry; collectResults sees
        // "Failed" instead.
        return Result.success(new Data.Builder().putString("DATA", "" + result).build()); // returning the success of work with outputdata
    }

    @Override
    public void onStopped() { // automatically called when the worker is terminated because of whatever reasons
        RIAnalyticsDebug.log("Worker Stopped..." + getId(), "UploadWorker", "Error"); //printing the worker id that is stopped
    }
}
