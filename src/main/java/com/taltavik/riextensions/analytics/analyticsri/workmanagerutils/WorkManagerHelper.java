package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.collections.ArrayListTyped;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Schedules uploads as WorkManager jobs and reconciles their state. Every WorkManager query here
 * blocks on get().
 */
public class WorkManagerHelper {

    /**
     * removeWorkerData dereferences this, so it must be assigned before any worker is removed.
     */
    public static DictionaryKeyValueTyped<String, String> pendingData; //Current data of all running workers

    public static void cancelWorkersByTag(String tag) { //Cancel workers by tags
        try {
            // Fetching all workers by tag in blocking manner
            List<WorkInfo> get = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag(tag).get();
            for (int i = 0; i < get.size(); i++) { // Iterating the workers
                try{
                    WorkInfo w = get.get(i); // fetching current worker and checking if worker is in running state or not (To avoid abandoning the task)
                    // Running workers are left to finish, but their stored data is still removed
                    // below.
                    if(w.getState() != WorkInfo.State.RUNNING) { //if the worker is not in runnning state then cancel it
                        WorkManager.getInstance((Context) ExtensionManager.context).cancelWorkById(w.getId());
                    }
                    removeWorkerData(w.getId().toString()); //removing the workerdata as well
                } catch(Exception E){
                    E.printStackTrace(); //Printing exception if not able to find specific work
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); //printing exception in failure or work manager
        }
    }

    /**
     * Passes SUCCEEDED output and RUNNING progress payloads to the agent, then returns event ids
     * parsed from the agent's newline-separated reply. ENQUEUED workers keep their stored data.
     * Workers in any other state have it dropped without being collected.
     */
    public static ArrayListTyped<String> collectResults() { //used to collect results of Complete workers
        try {
            ArrayListTyped<String> toRemove = new ArrayListTyped<>(); //Data of succeeded and running workers, handed to the agent
            List<WorkInfo> get = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag("ri_analytics").get(); //Fetching all ri Analytics worker data in blocking manner
            for (int i = 0; i < get.size(); i++) { //iterating all the workers to get actual successful data
                WorkInfo w = get.get(i);
                if(w.getState() == WorkInfo.State.SUCCEEDED){ // if worker succeeded then extract the output data and store it in the list
                    removeWorkerData(w.getId().toString()); //removing the work data immediately to avoid repetition of data
                    RIAnalyticsDebug.log("succeeded Worker, Data is " + w.getOutputData().getString("DATA"), "WorkManagerHelper"); //logging data for reference
                    String uploaded = w.getOutputData().getString("DATA");
                    if (uploaded != null && !uploaded.equals("Failed")) { // the worker sent these events: they leave the cache
                        RIAnalyticsAgent.recordUploadedReport(RIAnalyticsAgent.encoder.decode(uploaded), false);
                    }
                    toRemove.add(uploaded); //adding result for future processing
                } else if(w.getState() == WorkInfo.State.RUNNING){// if worker is running then extract the progress data that was set by the worker and put it in the list
                    removeWorkerData(w.getId().toString()); //removing the work data immediately to avoid repetition of data
                    RIAnalyticsDebug.log("Running Worker, Data is " + w.getProgress().getString("DATA"), "WorkManagerHelper"); //logging data for reference
                    // A running worker's progress holds the input DATA set in its constructor.
                    toRemove.add(w.getProgress().getString("DATA")); //adding result for future processing
                } else if(w.getState() == WorkInfo.State.ENQUEUED){ //if worker is still enqueued then its data is not removed yet
                } else{
                    removeWorkerData(w.getId().toString());//removing the work data immediately
                }
            }

            String s = RIAnalyticsAgent.collectCompletedWork(toRemove); //Getting data from Ri Analytics Agent

            // Lines of length 0 or 1 are skipped, and a line that isn't valid JSON is logged and
            // skipped.
            String[] split = s.split("\n");//Splitting the data into single events
            ArrayListTyped<String> splitList = new ArrayListTyped<>();
            for(String ss: split){
                try{
                    if(ss.length() > 1) {
                        RIAnalyticsDebug.log("Adding Event to transit list = " + ss, "WorkManagerHelper");
                        splitList.add(RIAnalyticsAgent.getEventId(new JSONObject(ss)));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return splitList; //returning the list of event ids
        } catch(Exception e){
            e.printStackTrace(); //Printing exception in case of failure to catch upload data
        }
        // An empty list is returned on any failure, including a null reply from the agent.
        return new ArrayListTyped<>(); //returning the empty list
    }

    /**
     * Counts ENQUEUED and RUNNING workers against getMaxWorkers(), floored at 0. For example, a
     * max of 5 with 3 enqueued and 1 running gives 1. If the query fails, the counts stay 0 and
     * the full maximum is returned.
     */
    public static int getRemainingWorkerCapacity() { //Get the remaining worker capacity
        Future<List<WorkInfo>> workInfosByTag = WorkManager.getInstance((Context) ExtensionManager.context).getWorkInfosByTag("ri_analytics");
        int enqueuedWorkers = 0;
        int activeWorkers = 0;
        int runningWorkers = 0;
        try {
            List<WorkInfo> workInfos = workInfosByTag.get();
            for(int i = 0; i < workInfos.size(); i ++){
                WorkInfo workInfo = workInfos.get(i);

                if(workInfo.getState() == WorkInfo.State.ENQUEUED){
                    enqueuedWorkers += 1;
                    activeWorkers += 1;
                } else if(workInfo.getState() == WorkInfo.State.RUNNING){
                    runningWorkers += 1;
                    activeWorkers += 1;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        RIAnalyticsDebug.log("Running Workers " + runningWorkers + " Enqueued Workers " + enqueuedWorkers, "WorkManagerHelper");
        return Math.max(0, (AppInitializeConfig.getInstance().getMaxWorkers() - activeWorkers)); //returning the left spaces for workers
    }

    /**
     * Storage is keyed by the work request id, matching the save in scheduleUpload.
     */
    public static void removeWorkerData(String workerId){ //Removes the current worker Data
        pendingData.remove(workerId); //remove worker data from the dictionary
        Storage.remove(workerId);  //Removing workerData from the Storage
    }

    //This function schedules the work for the item sent in data
    public static boolean scheduleUpload(String data, String postParams, long scheduleTimeSeconds, String url, String... tags){
        // Returns false only when capacity is used up. It returns true otherwise, including for
        // null data and when enqueueing throws.
        try{
            // Capacity is checked before null data, so a null upload still returns false when no
            // capacity is left.
            if (getRemainingWorkerCapacity() <= 0) { // Quickly checking the remaining worker capacity to check if max limit is reached
                RIAnalyticsDebug.log("Max Worker Limit Reached...", "WorkManagerHelper");
                return false;
            }
            if(data == null){
                return true; //there is no data to upload, skipping upload
            }
            Constraints constraints =  new Constraints.Builder() // preparing constraints for the worker
                    .setRequiredNetworkType(NetworkType.CONNECTED) //Required for uploading data to network
                    .build();
            OneTimeWorkRequest.Builder uploadWorkBuilder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class); //work request builder for the worker class
            uploadWorkBuilder.setInputData( //Setting input data as Data to the request which would be used by the worker
                    new Data.Builder()
                            .putString("SCHEDULE_TIME", System.currentTimeMillis() + "") // also keep in data the scheduling time for reference
                            .putString("URL", url) //url of the Server to send data to
                            .putString("DATA", data + "") //keeping data and post params in the data for reference
                            .putString("REQUEST_PARAMS", postParams)
                            .putInt("CONNECTION_TIMEOUT", AppInitializeConfig.getInstance().getConnectionTimeout()) //Setting connection timeout param from AppInitialize for worker reference
                            .putInt("RESPONSE_READ_TIMEOUT", AppInitializeConfig.getInstance().getReadTimeout())//Setting read timeout param from AppInitialize for worker reference
                            .build()
            );

            //adding list of tags to the work according to what data is uploaded
            for(int i = 0; i < tags.length; i++){
                // Only workers tagged "ri_analytics" are counted for capacity and collected.
                uploadWorkBuilder.addTag(tags[i]);
            }

            // created one time work request with the given initial delay
            OneTimeWorkRequest uploadWork = uploadWorkBuilder.setConstraints(constraints) //Setting the constraints
                    .setInitialDelay(scheduleTimeSeconds, TimeUnit.SECONDS) //Setting the initial Delay
                    .build();

            // Saved under the request id before enqueue so removeWorkerData with that id clears
            // it. If enqueue throws, this entry stays in storage.
            Storage.save(uploadWork.getId().toString(), data); //storing data and Id of the request to the storage for reference

            WorkManager.getInstance((Context) ExtensionManager.context).enqueue(uploadWork); // putting the work in the queue of the work manager
        } catch (Exception e){
            e.printStackTrace(); // printing exception in case of failure in queuing the workers
        }
        return true;
    }
}
