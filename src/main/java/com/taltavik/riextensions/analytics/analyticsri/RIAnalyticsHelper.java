package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Static helpers that fill analytics events with device details and post them. Each device getter
 * branches on getPlatform(), so non-android clients get fixed placeholder values.
 */
public class RIAnalyticsHelper {

    public static AnalyticsClient client; //Analytics client of the current platform

    /**
     * A null client counts as android, so device getters take the android branch before a client
     * is set.
     */
    public static String getPlatform(){ //For platform identification
        if(client == null){
            return "android";
        }
        return client.getClientId();
    }

    public static String getCarrier() { //For Carrier Name if available
        if(getPlatform().equals("android")) {
            return Utility.getCarrierName();
        }
        return "NA";
    }

    public static String getCountryIso() { //For Country of the user
        if(getPlatform().equals("android")) {
            return ExtensionManager.countryCode;
        }
        // Every non-android platform reports the fixed value "IN".
        return "IN";
    }

    /**
     * Always returns a JSON object string; "{}" is returned only if building the object throws.
     */
    public static String getDeviceIdentifier() { //For specific Device identification
        try {
            if(getPlatform().equals("android")) {
                return new JSONObject().put("AndroidId", com.taltavik.riextensions.utilities.Utility.getInstallationId()).toString();
            }
            return new JSONObject().put("deviceID", "Desktop").toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "{}";
    }

    public static String getDeviceModel() { //For Specific device identification (Model)
        if(getPlatform().equals("android")) {
            return Utility.getManufacturer();
        }
        return "Desktop";
    }

    public static String getDeviceSubModel() { //For Specific device identification (Sub Model)
        if(getPlatform().equals("android")) {
            return Utility.getDeviceModel();
        }
        return "Desktop";
    }

    /**
     * Output starts with "&" when there is at least one key, and is "" for an empty dictionary.
     * For example, {a:"1 2"} gives "&a=1+2". A null value becomes "null". A key whose cast or
     * encoding throws is skipped.
     */
    public static String encodeParams(DictionaryKeyValue params) { //Used for making the map as String so it can be posted to the server
        Object[] keys = params.getAllKeys(); //getting keys in the dictionary
        String postParams = "";
        for (int i = 0; i < keys.length; i++) {
            try {
                //For each parameter append "&key=value", with key and value URL-encoded
                postParams += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + params.get((String) keys[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return postParams;
    }

    public static DictionaryKeyValue getDeviceParams() { //For device specific params
        if(getPlatform().equals("android")) {
            return Utility.buildPostParams(false);
        }
        return new DictionaryKeyValue();
    }

    public static String postRequest(String urlString, int connectionTimeout, int responseReadTimeout, String data, String reqMethod) {
        Debug.log("connection server: " + urlString);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString); //Creating the URL object
            connection = (HttpURLConnection) url.openConnection(); // creating the connection from URL
            connection.setRequestMethod(reqMethod); //setting the request method
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(connectionTimeout); //Timeout before the connection is abandoned if initial connection is not made within given time (In millis)
            connection.setReadTimeout(responseReadTimeout);  //Timeout while waiting for the response after the connection is made (In millis)

            // This loop only feeds debug logging; the body sent is data unchanged. Because values
            // arrive URL-encoded, a value's own "=" shows as %3D and does not break ps[1].
            String[] split = data.split("&");
            for(int i = 0; i < split.length; i++){
                if (split[i].contains("=")) {
                    String[] ps = split[i].split("=");
                    if(ps.length >= 2) {
                        Debug.log(ps[0] + " ==> " + ps[1]);
                    }
                }
            }
            byte[] finalData = data.getBytes(StandardCharsets.UTF_8); //turn string into Bytes with UTF_8 encoding
            OutputStream out = connection.getOutputStream(); //Stream to which the request body is written
            out.write(finalData); //Writing data (Bytes) to the stream
            out.flush(); // Flushing the stream, if there is any remaining data that is not yet written
            out.close(); // Closing the stream
            // The output stream has already opened the connection, so this call is ignored.
            connection.connect(); //making the connection

            int responseCode = connection.getResponseCode(); //Getting the response code of request
            // 301 and 302 return null, the same as a failed request.
            if(responseCode == 301 || responseCode == 302){
                return null; //If status code is one of the above, returning null
            }
            // getInputStream throws on 4xx and 5xx codes, which ends in the catch and returns
            // null. readLine strips line breaks, so a multi-line body comes back joined without
            // separators.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) { //Reading the response line by line and appending it to main response
                response.append(inputLine);
            }
            in.close();
            Debug.log("Server response: " + response.toString());

            return response.toString(); // returning the Response of the server

        } catch (Exception e) {
            // Any exception gives null; callers treat null as a failed upload.
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect(); // releases the socket along with its open streams
            }
        }

        return null;
    }

    public static String loadStoredValue(String key, String defaultVal) { //Loads the value of the key from storage
        return Storage.getValue(key, defaultVal);
    }


    public static void storeValue(String key, String value) { //Stores the value of the key in storage
        Storage.save(key, value);
    }

    /**
     * Goes through the client's setProperty. Does nothing while client is null.
     */
    public static void sendEvent(String eventName, String eventParameters) {
        if(client != null) {
            client.setProperty(eventName, eventParameters);
        }
    }

    public static void sendEventWithFlag(String eventName, String eventParameters, boolean uploadImmediately) {
        if(client != null) {
            client.logEvent(eventName, eventParameters, uploadImmediately);
        }
    }
}
