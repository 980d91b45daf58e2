/*
 * Holds, in static fields, the dynamic IAP config, the cloud-sync array and the offer JSON that
 * the app loads at startup, and feeds them to DynamicIAPManager. init either reports the
 * "DynamicIap" module as initialized at once when enabled is false, or calls loadConfigAsync. On a
 * new thread, loadConfigAsync reads the config from a test file, PlayFab, a dedicated server
 * request or the feedback JSON that ExtensionManager already holds, and reports success or failure
 * to InitTracker. It then calls DynamicIAPManager.loadDynamicData and stores the config's
 * "save_data" entries. Listeners kept in static fields receive "iap_pack" objects, and subclass
 * instances are kept in managers and implement onUpdate.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DynamicConfigManager class is used to evaluate & handle the structure and data received from the server
 */
public abstract class DynamicConfigManager {
    /**
     * The "iap" object from the test file or the server response, or the "params" object inside
     * the feedback JSON's "iap_pack". It is passed to DynamicIAPManager.loadDynamicData, and
     * saveSaveData reads its "save_data" entries.
     */
    public static JSONObject dynamicConfig;
    /**
     * The "iap_cloud_sync" array from the server response or the feedback JSON. It stays null when
     * neither source has one and is passed unchanged to loadDynamicData.
     */
    public static JSONArray cloudSyncArray;
    /**
     * Taken from the feedback JSON's "offer" object after the config source has been handled,
     * whichever source was used.
     */
    public static JSONObject offerJson;
    /**
     * reset replaces this list with a new empty one, so any other reference to the old list keeps
     * the old managers.
     */
    public static ArrayList<DynamicConfigManager> managers = new ArrayList();
    /**
     * Receives the "iap_pack" object in notifyIapPack and the cloud-sync map from
     * DynamicIAPCloudSync; reset sets it back to null.
     */
    public static DynamicConfigListener configListener;
    public static IAPPackListener iapPackListener;
    public static String lastTag = null;
    /**
     * Must be set before init is called; when it is false, no config is loaded and the module is
     * still reported as initialized.
     */
    public static boolean enabled = false;

    public static boolean loadRequested = false;
    /**
     * When true, loadConfigAsync reads "iap_test.json" through Utility.readFile and uses its "iap"
     * object, so neither PlayFab nor the server is asked.
     */
    public static boolean useTestFile = false;
    /** The spot (screen) now on display, sent with product analytics. */
    public static String currentSpot;
    /** Told about dynamic product purchases; must be set before a product can be bought. */
    public static DynamicIAPListener dynamicIAPListener;

    public DictionaryKeyValue configValues;

    public static IAPPackListener getIapPackListener() {
        return iapPackListener;
    }


    public static JSONObject getDynamicConfig() {
        return dynamicConfig;
    }

    /**
     * Returns the value it stores, so a caller can set and use it in one expression.
     */
    public static JSONObject setDynamicConfig(JSONObject dynamicConfig) {
        DynamicConfigManager.dynamicConfig = dynamicConfig;
        return dynamicConfig;
    }

    public static JSONArray getCloudSyncArray() {
        return cloudSyncArray;
    }

    public static JSONArray setCloudSyncArray(JSONArray cloudSyncArray) {
        DynamicConfigManager.cloudSyncArray = cloudSyncArray;
        return cloudSyncArray;
    }

    public static JSONObject getOfferJson() {
        return offerJson;
    }

    public static JSONObject setOfferJson(JSONObject offerJson) {
        DynamicConfigManager.offerJson = offerJson;
        return offerJson;
    }

    /**
     * Called at the end of loadConfigAsync, after loadDynamicData, so the "save_data" entries are
     * written once the new config is in place.
     */
    public static void saveDataToPrefs() {
        saveSaveData();
    }

    public static ArrayList getManagers() {
        return managers;
    }

    public static void addManager(DynamicConfigManager manager) {
        managers.add(manager);
    }


    //region Init
    public static void log(String msg) {
        Debug.log("<<DynamicConfigManager>> " + msg);
    }

    /**
     * Casts ExtensionManager.appContext to Context and returns the path of the app-private
     * directory of that name, which Android creates if it does not exist yet.
     */
    public static String getDirPath(String dirName) {
        return ((Context) ExtensionManager.appContext).getDir(dirName, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Only the config, configListener and managers are cleared; cloudSyncArray, offerJson and the
     * other listeners keep their values.
     */
    public static void reset() {
        dynamicConfig = null;
        configListener = null;
        managers = new ArrayList();
    }

    /**
     * this method initialized the DynamicConfigManager class in app by checking atrribute is true or false
     */
    public static void init() {
        // Both branches end in an InitTracker report: the enabled branch reports from the loader
        // thread, the disabled branch reports success right here.
        if (enabled) {
            log("_init");
            loadConfigAsync();

        } else {
            InitTracker.onModuleInitSuccess("DynamicIap");
            log("DynamicConfigManager disabled");
        }
    }

    /**
     * Sends the feedback JSON's "iap_pack" object to configListener and then to iapPackListener,
     * each in its own try, so an exception in the first listener does not keep the second from
     * being called. Returns without doing anything when feedbackJson is null or has no "iap_pack".
     */
    public static void notifyIapPack() {
        if (ExtensionManager.feedbackJson == null) {
            return;
        }
        if (ExtensionManager.feedbackJson.has("iap_pack")) {
            try {
                if (configListener != null)
                    configListener.onIapPack(ExtensionManager.feedbackJson.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (iapPackListener != null)
                    iapPackListener.onIapPackLoaded(ExtensionManager.feedbackJson.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Callbacks for config events: onIapPack is called from notifyIapPack and onCloudSync from
     * DynamicIAPCloudSync with the product-to-output-ids map.
     */
    public interface DynamicConfigListener {
        void onProductRemoved(DynamicIAPProduct product);

        void onProductChanged(DynamicIAPProduct product, boolean isUpdated);

        void onIapPack(JSONObject pack);

        void onCloudSync(DictionaryKeyValue keyValue);

        void onProductEvent(DynamicIAPProduct product, String type);
    }

    public interface DynamicIAPListener {
        void onProductPurchased(DynamicIAPProduct product, String productId);

        void onPurchaseFinished(DynamicIAPProduct product);
    }
    //endregion

    //region Internal Product & Pack Methods

    public abstract void onUpdate(String tag);

    /**
     * Returns at once; the work runs on a new thread because it may block on a network request.
     */
    public static void loadConfigAsync() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        try {
                            JSONObject jsonObject = null;
                            // Sources are tried in order: test file, then the PlayFab "dynamicIap"
                            // key. The server or feedback fallback below runs only while
                            // jsonObject is still null.
                            if (useTestFile) {
                                String jsonInput = Utility.readFile(true, "iap_test.json");
                                try {
                                    jsonObject = new JSONObject(jsonInput);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setDynamicConfig(jsonObject.getJSONObject("iap"));
                            } else if (PlayFabCloudScript.hasKey("dynamicIap")) {
                                jsonObject = PlayFabCloudScript.getJsonData("dynamicIap");
                            }
                            if (jsonObject == null) {
                                // When the app-initialize config is enabled, a separate POST
                                // marked DynamicConfigOnlyRequest=true fetches the config.
                                // Otherwise the values come from the feedback JSON that is already
                                // loaded.
                                if (AppInitializeConfig.getInstance().enabled) {
                                    DictionaryKeyValue params = Utility.buildPostParams(true);

                                    params.put("DynamicConfigOnlyRequest", "true");
                                    String dynamicReq = Utility.buildQueryString(params);
                                    String text = Utility.sendRequest(ExtensionManager.serverUrl, dynamicReq, "POST");

                                    Debug.log("getDynamicFeedback Server Response " + text);
                                    // A response that is not valid JSON throws here and ends in
                                    // the catch below, which reports the module as failed.
                                    jsonObject = new JSONObject(text);
                                    if (jsonObject.has("iap")) {
                                        setDynamicConfig(jsonObject.getJSONObject("iap"));
                                    }
                                    if (jsonObject.has("iap_cloud_sync")) {
                                        setCloudSyncArray(jsonObject.getJSONArray("iap_cloud_sync"));
                                    }
                                } else {
                                    if (ExtensionManager.feedbackJson != null) {
                                        if (ExtensionManager.feedbackJson.has("iap_pack")) {
                                            // The feedback source nests the config under
                                            // "iap_pack" and then "params", unlike the server
                                            // response, which has it under "iap".
                                            setDynamicConfig(ExtensionManager.feedbackJson.getJSONObject("iap_pack").getJSONObject("params"));
                                        }
                                    }
                                    if (ExtensionManager.feedbackJson != null) {
                                        if (ExtensionManager.feedbackJson.has("iap_cloud_sync")) {
                                            setCloudSyncArray(ExtensionManager.feedbackJson.getJSONArray("iap_cloud_sync"));
                                        }
                                    }

                                }
                            }

                            // Reached whenever no exception was thrown, even if no source supplied
                            // a config and dynamicConfig is still null.
                            InitTracker.onModuleInitSuccess("DynamicIap");
                        } catch (Exception e) {
                            InitTracker.onModuleInitFailed("DynamicIap");
                            Debug.log("getDynamicFeedback Server Response exception");
                            e.printStackTrace();

                        }

                        // Lies outside the inner try, so the offer is read whether the config load
                        // succeeded or failed. An exception here goes to the outer catch and does
                        // not stop the hand-off below.
                        if (ExtensionManager.feedbackJson.has("offer")) {
                            setOfferJson(ExtensionManager.feedbackJson.getJSONObject("offer"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Has its own try, so DynamicIAPManager receives whatever was collected,
                    // possibly nulls, even after a failed load.
                    try {
                        DynamicIAPManager.loadDynamicData(getDynamicConfig(), getCloudSyncArray(), getOfferJson());
                        saveDataToPrefs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each key and value of the config's "save_data" object into stored strings. For
     * example {"save_data":{"level":"3"}} stores "level" as "3". It returns when there is no
     * config or no "save_data"; an exception stops the copy partway through, and the keys already
     * written stay stored.
     */
    public static void saveSaveData() {
        try {
            if (dynamicConfig == null) return;
            if (dynamicConfig.has("save_data")) {
                JSONObject saveJson = dynamicConfig.getJSONObject("save_data");
                Iterator<String> iterator = saveJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (saveJson.getString(key) != null)
                        Utility.putStoredString(key, saveJson.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
