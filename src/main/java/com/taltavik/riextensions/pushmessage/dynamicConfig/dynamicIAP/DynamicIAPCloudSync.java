/*
 * Turns the "iap_cloud_sync" array into a map from IAP product id to its output id pairs and
 * reports that map to DynamicConfigManager's configListener. init replaces the static instance and
 * array and calls start, which parses each entry and then runs syncCloud on a new thread.
 * syncCloud asks IAP about every parsed product id, passes the ones without a purchase to
 * addPending, notifies the listener when the map has entries and stores a "DynamicIAPCloudSync"
 * flag. Each path through start and syncCloud ends by calling
 * DynamicIAPManager.instance.notifyCloudSyncDone, so that instance must exist before init runs.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync {
    /**
     * Keyed by "iap_product_id"; each value is a DictionaryKeyValue of output key to value, for
     * example gems → 50.
     */
    public DictionaryKeyValue syncData;

    public static DynamicIAPCloudSync instance = null;
    public static JSONArray iapArray;


    public DynamicIAPCloudSync() {
        syncData = new DictionaryKeyValue();
    }


    public final void log(String str) {
        Debug.log("<<IAPCloudSync>> " + str);
    }

    /**
     * Each call builds a fresh instance, so data parsed by an earlier call is not carried over.
     */
    public static void init(JSONArray iapJSonArray) {
        iapArray = null;
        instance = null;
        iapArray = iapJSonArray;
        instance = new DynamicIAPCloudSync();
        instance.log("init called");
        instance.start();
    }

    /**
     * Entries that lack "iap_product_id" or "output_ids" are skipped. An output id such as
     * "gems|50" becomes gems → 50. An exception inside one entry drops only that entry, because
     * the product is added after its loop finishes.
     */
    public final void parseEntry(JSONObject jsonObject) {
        try {
            if (jsonObject == null)
                return;
            if (jsonObject.has("iap_product_id") && jsonObject.has("output_ids")) {
                String productId = jsonObject.getString("iap_product_id");
                JSONArray outputArray = jsonObject.getJSONArray("output_ids");
                DictionaryKeyValue idValKeyValues = new DictionaryKeyValue();
                for (int i = 0; i < outputArray.length(); i++) {
                    String id = outputArray.getString(i);
                    String[] values = id.split("\\|");
                    idValKeyValues.put(values[0], values[1]);
                }
                syncData.put(productId, idValKeyValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void syncCloud() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The map keys are copied into a String array, because IAP.getProductInfo
                    // takes product ids as strings.
                    Object[] productIds = syncData.getKeys();
                    String[] products = new String[productIds.length];
                    for (int i = 0; i < productIds.length; i++) {
                        products[i] = (String) productIds[i];
                    }
                    IAPProduct[] loadedProducts = IAP.getProductInfo(products);
                    // The null check in the loop condition lets a null result from IAP fall
                    // through to the notify step.
                    for (int i = 0; loadedProducts != null && i < loadedProducts.length; i++) {
                        if (loadedProducts[i].purchase == null)
                            syncData.addPending(loadedProducts[i].productId);
                    }
                    // The listener is called only when at least one entry was parsed; the flag and
                    // the done notice below run either way.
                    if (!syncData.entries.isEmpty())
                        DynamicConfigManager.configListener.onCloudSync(syncData);
                    log("SaveData onCloudSyncComplete");
                    Utility.putStoredString("DynamicIAPCloudSync", "true");
                    DynamicIAPManager.instance.notifyCloudSyncDone();
                } catch (Exception e) {
                    log("Exception onCloudSyncComplete");
                    DynamicIAPManager.instance.notifyCloudSyncDone();
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * With no array, the sync is reported as done at once without contacting IAP.
     */
    public final void start() {
        if (iapArray != null) {
            try {
                for (int i = 0; i < iapArray.length(); i++) {
                    parseEntry(iapArray.getJSONObject(i));
                }
                syncCloud();
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception onCloudSyncComplete");
                DynamicIAPManager.instance.notifyCloudSyncDone();
            }
        } else {
            log("Json null onCloudSyncComplete");
            DynamicIAPManager.instance.notifyCloudSyncDone();
        }
    }
}
