/*
 * Holds analytics events as a newline-separated cache of JSON lines and prepares them for upload.
 * logEvent numbers each event and serializes it, and appendToCache adds it on writeExecutor and
 * persists the whole cache through sendEvent. buildUploadPayload skips events already in transit
 * and adds a user-properties event. splitIntoChunks encodes the payload into size-limited chunks
 * for ExecutorUploadModule. After a successful upload, recordUploadedReport removes the events and
 * records them as uploaded. The static encoder, executors, upload module and cache must be
 * assigned before use; initialized gates only logEvent and flushReports.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import androidx.annotation.NonNull;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.ArrayListTyped;
import com.taltavik.riextensions.analytics.analyticsri.compression.Encoder;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class RIAnalyticsAgent {
    public static DateFormat dateFormat;
    /**
     * Pre-incremented for each event and persisted under "EVENT_COUNTER" before the JSON is built,
     * so a failed build still uses up its number.
     */
    public static int eventCounter;


    /**
     * Read and written under the class lock in appendToCache and removeFromCache.
     */
    public static String cachedReport;
    public static long sessionEndTime;
    public static long sessionStartTime;
    public static boolean initialized;
    public static ExecutorService writeExecutor;
    public static ExecutorService uploadExecutor;
    public static Encoder encoder;
    public static ExecutorUploadModule uploadModule;

    public static String getCachedReport() {
        return cachedReport;
    }

    public static String setCachedReport(String data) {
        cachedReport = data;
        return data;
    }

    public static void refreshRemoteConfig(){
        AppInitializeConfig.getInstance().refresh();
    }

    public static void disable(){
        initialized = false;
        RIAnalyticsDebug.disable();
    }

    public static long getSessionStartTime() {
        return sessionStartTime;
    }

    public static long getSessionEndTime() {
        return sessionEndTime;
    }

    public static void logEvent(String eventName, Map<String, String> dataMap) {
        if(!initialized){
            RIAnalyticsDebug.log("Agent not initialized, unable to log event","RIAnalyticsAgent");
            return;
        }
        if (eventName == null) {
            RIAnalyticsDebug.log("Event Name is null, unable to log event","RIAnalyticsAgent");
            return;
        }
        // A null map is replaced with a single marker parameter, so the event is still recorded.
        if(dataMap == null){
            dataMap = new HashMap<>();
            dataMap.put("params","passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null","RIAnalyticsAgent");
        }
        try {
            int offset = ++eventCounter;
            RIEventJSON event = new RIEventJSON(offset, eventName, dataMap);
            RIAnalyticsHelper.storeValue("EVENT_COUNTER", eventCounter + "");
            JSONObject json = event.toJSON();
            RIAnalyticsDebug.log("Logging Event " + json, "RIAnalyticsAgent");

            // The append is asynchronous, so the event may not be in cachedReport yet when this
            // returns.
            RIAnalyticsAgent.appendToCache(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flushReports() {
        if (!initialized) {
            return;
        }
        try {
            // Length over 1 is required because a lone "\n" counts as an empty cache.
            if (cachedReport.length() > 1) {
                uploadModule.uploadInBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives decoded event lines; it removes them from the cache before recording them.
     */
    public static void recordUploadedReport(String data, boolean inBackground) {
        try {
            RIAnalyticsAgent.removeFromCache(data);
            RIAnalyticsAgent.saveUploadedReport(data, inBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the finished work entries and joins their non-empty lines.
     */
    public static String collectCompletedWork(ArrayListTyped<String> finishedTasks) {
        // Each entry is decoded and split into lines, and lines of one character or fewer are
        // dropped. An entry that fails to decode is logged and skipped.
        StringBuilder completedWork = new StringBuilder();
        for (int i = 0; i < finishedTasks.size(); i++) {
            try {
                String decodedData = encoder.decode(finishedTasks.get(i));

                String[] split = decodedData.split("\n");
                for (int j = 0; j < split.length; j++) {
                    if (split[j].length() > 1) {
                        completedWork.append(split[j]).append("\n");
                        System.out.println("Completed Work.." + split[j]);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                RIAnalyticsDebug.log("Error in decoding data while setting completed work..." + finishedTasks.get(i), "RIAnalyticsAgent", "Error");
            }
        }
        String result = RIAnalyticsAgent.removeEmptyLines(completedWork.toString());
        return result;
    }

    public static String buildUploadPayload() {
        String[] eventsFromCache = cachedReport.split("\n");
        // An event whose id, built as name_timestamp_offset, appears in these results is treated
        // as in transit and left out.
        ArrayListTyped<String> finishedWork = WorkManagerHelper.collectResults();
        StringBuilder report = new StringBuilder();
        for (int i = 0; i < eventsFromCache.length; i++) {
            JSONObject eventJSON;
            String eventId;
            String event = eventsFromCache[i];
            try {
                eventJSON = new JSONObject(event);
                eventId = getEventId(eventJSON);
                if (finishedWork != null && finishedWork.contains(eventId)) {
                    RIAnalyticsDebug.log("Data already in transit.." + eventId, "RIAnalyticsAgent");
                    continue;
                }
                // The event is re-serialized; a line that fails to parse is still appended as raw
                // text.
                event = eventJSON.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (event.length() > 1) {
                report.append(event).append("\n");
            }
        }

        // A non-empty payload always ends with an "uploadData_ri" event that carries the current
        // user properties and has offset -1.
        if (report.length() > 1) {
            DictionaryKeyValue users = new DictionaryKeyValue();
            AnalyticsManager.addUserProperties(users);
            Map<String,String> mapUserProperties = new HashMap<>();
            Object[] keys = users.keys();
            for (int idx = 0; idx < keys.length; idx++) {
                mapUserProperties.put(keys[idx].toString(), users.get(keys[idx]).toString());
            }
            RIEventJSON systemPropertiesOfUser = new RIEventJSON(-1, "uploadData_ri", mapUserProperties);
            report.append(systemPropertiesOfUser.toJSON()).append("\n");
        }
        return report.toString();

    }

    public static String[] getNextUploadChunks(long maxLimit, int chunksRequired) {
        return splitIntoChunks(buildUploadPayload(),maxLimit,chunksRequired);
    }

    /**
     * Events are added greedily and the whole running chunk is re-encoded each time. For example,
     * with limit 100 and encoded sizes 40, 80 and 120, slot 0 holds all three events and the next
     * event starts slot 1. Once every slot is filled, storing throws; this is caught, so the
     * remaining events are left out. Unfilled slots stay null.
     */
    public static String[] splitIntoChunks(String data,long maxLimit,int chunksRequired){
        String[] thisSessionData = new String[chunksRequired];
        int currentRequiredChunk = 0;
        String[] events = data.split("\n");
        StringBuilder thisEvent = new StringBuilder();
        for (int i = 0; i < events.length; i++) {
            try {
                if (events[i].length() > 1) {
                    thisEvent.append(events[i]).append("\n");
                    String nextData = thisEvent.toString();
                    String encodedNextData = encoder.encode(nextData);
                    long newLength = encodedNextData.getBytes().length;
                    thisSessionData[currentRequiredChunk] = encodedNextData;
                    if (newLength >= maxLimit) {
                        currentRequiredChunk++;
                        thisEvent = new StringBuilder();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return thisSessionData;
    }

    public static synchronized void removeFromCache(String dataToRemove) {
        // Each line is re-serialized to match the form buildUploadPayload produced and is then
        // removed from the cache by plain substring replacement.
        String[] parts = removeEmptyLines(dataToRemove).split("\n");
        for (int i = 0; i < parts.length; i++) {
            try {
                JSONObject eventJSON = new JSONObject(parts[i]);
                parts[i] = eventJSON.toString();
                cachedReport = cachedReport.replace(parts[i], "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cachedReport = removeEmptyLines(cachedReport);
        // The whole trimmed cache is persisted after each removal.
        RIAnalyticsHelper.sendEvent("analyticsReport_cached", cachedReport);
    }

    public static String getEventId(JSONObject json) {
        // A missing field leaves the id as "", and the error is logged.
        String eventId = "";
        try {
            String offset = json.getString("sessionTimestamp");
            String eventName = json.getString("eventName");
            String eventNumber = json.getString("eventOffset");
            eventId = eventName + "_" + offset + "_" + eventNumber;
        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in getting Event ID for event for json " + json.toString(), "RIAnalyticsAgent", "Error");
        }
        return eventId;
    }

    public static void saveUploadedReport(@NonNull String events, boolean inBackground) {
        Runnable uploadWrite = new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    RIAnalyticsHelper.sendEventWithFlag("analyticsReport_uploaded",removeEmptyLines(events),true);
                    RIAnalyticsDebug.log("Uploaded Report Saved..in " + (System.currentTimeMillis() - startTime) + " ms", "RIAnalyticsAgent");
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Error in writing in uploaded file..", "RIAnalyticsAgent", "Error");
                }
            }
        };

        // Write on a separate thread when requested
        if (inBackground) {
            uploadExecutor.submit(uploadWrite);
        } else {
            uploadWrite.run();
        }
    }

    /**
     * Keeps only lines longer than one character, each followed by "\n"; empty input gives "". A
     * failure, such as null input, is logged and also returns "".
     */
    public static String removeEmptyLines(String data) {
        try {
            StringBuilder reportCleaned = new StringBuilder();
            String[] reports = data.split("\n");
            for (int i = 0; i < reports.length; i++) {
                if (reports[i].length() > 1) {
                    reportCleaned.append(reports[i]).append("\n");
                }
            }
            return reportCleaned.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RIAnalyticsDebug.log("Error in formatting string " + data, "Error");

        return "";
    }

    public static void appendToCache(final String data) {
        writeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (RIAnalyticsAgent.class) {
                    try {
                        String formattedEvent = data.replace("\n", "\\\n");
                        // The event is appended, the cache is cleaned, and the full cache is
                        // persisted, all under the class lock.
                        setCachedReport(getCachedReport() + formattedEvent + "\n");
                        setCachedReport(RIAnalyticsAgent.removeEmptyLines(getCachedReport()));
                        RIAnalyticsHelper.sendEvent("analyticsReport_cached",getCachedReport());
                        RIAnalyticsDebug.log("Analytics Report Saved..", "RIAnalyticsAgent");
                    } catch (Exception e) {
                        RIAnalyticsDebug.log("Error in writing cache file", "RIAnalyticsAgent");
                    }
                }
            }
        });
    }

}
