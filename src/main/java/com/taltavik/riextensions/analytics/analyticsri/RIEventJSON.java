package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Utility;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one event's JSON, built once in the constructor; later changes to agent state do not alter
 * it.
 */
public class RIEventJSON { // Used to convert the params from the hash to json obj
    public JSONObject json; // stores the json
    public String eventName; //stores the event name
    public long timestamp; // stores the event timestamp

    /**
     * Leaves json null and timestamp 0.
     */
    public RIEventJSON() {
    }

    public JSONObject getJson() { //for getting the final event json(from parameters)
        return json;
    }

    public JSONObject toJSON() {
        return getJson();
    }

    /**
     * Values are stringified with "" +, so a null value becomes "null". A null map or any
     * exception is logged, and the pairs added so far are returned, which is empty for a null map.
     */
    public final JSONObject parametersToJson(Map<String, String> data) { // converting the params from the hash to json obj
        JSONObject params = new JSONObject(); // creating a new json obj
        try {
            Iterator<String> iterator = data.keySet().iterator(); // extracting the keys from hash

// looping the keys of hash to extract all values
            while (iterator.hasNext()) {
                // A null key becomes the string "null".
                String key = "" + iterator.next();
                params.put(key, "" + data.get(key));
            }
        } catch (Exception e) {
            RIAnalyticsDebug.log("Error in converting parameters to json for event " + eventName, "RIAnalyticsAgent", "Error");
        }
        return params; // returning the json obj holding the given params
    }

    /**
     * timestamp is read once here, so eventOffset is creation time minus session start. For
     * example, a start of 1000 and creation at 4500 give "3500". Every field except appVersion is
     * stored as a string.
     */
    public RIEventJSON(int eventId, String name, Map<String, String> params) {
        eventName = name;
        timestamp = System.currentTimeMillis();
        Date date = new Date(RIAnalyticsAgent.getSessionStartTime()); //Date object holding the session start date
        String sessionUTCDate = RIAnalyticsAgent.dateFormat.format(date); //Formatting the date to required format


        JSONObject finalData = new JSONObject(); //Final event obj which is turned to Json finally
        try {
            // With logging enabled, the event leaves out the carrier, device and country fields.
            if(RIAnalyticsDebug.getLoggingEnabled()){ //if the logging is Enabled, following details will be included for the event
                finalData.put("eventNum", "" + eventId); //Appending event Id
                finalData.put("eventName", name); //Appending Event Name
                finalData.put("eventParameters", parametersToJson(params)); //Converting the event params to Json obj and appending it
                finalData.put("sessionTimestamp", "" + RIAnalyticsAgent.getSessionStartTime()); //appending session start time of the current session
                finalData.put("sessionDate_UTC", "" + sessionUTCDate); //appending UTC session date
                finalData.put("eventOffset", "" + (timestamp - RIAnalyticsAgent.getSessionStartTime())); //Time from session start to event
                finalData.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getSessionEndTime()); //appending first session timestamp
                finalData.put("appVersion", Utility.getVersionCode()); //appending app version code
            } else{ //else following details will be included for the event
                finalData.put("eventNum", "" + eventId); //Appending event Id
                finalData.put("eventName", name); //Appending Event Name
                finalData.put("sessionTimestamp", "" + RIAnalyticsAgent.getSessionStartTime()); //appending session start time of the current session
                finalData.put("eventOffset", "" + (timestamp - RIAnalyticsAgent.getSessionStartTime())); //Time from session start to event
                finalData.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getSessionEndTime()); //appending first session timestamp
                finalData.put("sessionDate_UTC", "" + sessionUTCDate); //appending UTC session date
                finalData.put("eventParameters", parametersToJson(params)); //Converting the event params to Json obj and appending it
                finalData.put("carrier", RIAnalyticsHelper.getCarrier()); //Appending carrier info
                finalData.put("deviceIdentifier", RIAnalyticsHelper.getDeviceIdentifier()); //Appending Device Identifier
                finalData.put("deviceModel", RIAnalyticsHelper.getDeviceModel()); //Appending Device Model
                finalData.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel()); //Appending Device SubModel
                finalData.put("countryISO", RIAnalyticsHelper.getCountryIso()); //Appending country info
                finalData.put("appVersion", Utility.getVersionCode()); //appending app version code
            }

        } catch (Exception e) {
            // On a failed put, json still keeps the fields added before the failure.
            e.printStackTrace();
        }
        json = finalData; //storing the event json
    }
}
