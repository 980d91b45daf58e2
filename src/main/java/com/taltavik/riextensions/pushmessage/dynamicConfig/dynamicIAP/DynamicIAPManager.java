package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds the dynamic IAP products and offers from the config, runs the cloud sync of owned
 * products, then hands every product to DynamicConfigManager.configListener.
 * The iap and offer objects map each product id to its product JSON:
 * {"<productId>": {"type": "offer", "attributes": {...}, ...}, "save_data": {...}};
 * "save_data" holds stored strings (DynamicConfigManager.saveSaveData), not a product.
 */
public class DynamicIAPManager extends DynamicConfigManager {

    public static DynamicIAPManager instance;
    /** Folder of the products' downloaded files */
    public static String storagePath;
    public static boolean downloadFailed;
    /** Products by id, in config order */
    public static LinkedDictionaryKeyValue products = new LinkedDictionaryKeyValue();

    public static void log(String msg) {
        Debug.log("<<DynamicIAPManager>> " + msg);
    }

    /** Any argument may be null. */
    public static void loadDynamicData(JSONObject iap, JSONArray cloudSync, JSONObject offer) {
        if (instance == null) {
            instance = new DynamicIAPManager();
            addManager(instance);
        }
        storagePath = getDirPath("dynamicIAP");
        downloadFailed = false;
        products = new LinkedDictionaryKeyValue();
        addProducts(iap);
        addProducts(offer);
        DynamicIAPCloudSync.init(cloudSync);
    }

    private static void addProducts(JSONObject json) {
        if (json == null) return;
        Iterator<String> ids = json.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            if (id.equals("save_data")) continue;
            try {
                products.put(id, new DynamicIAPProduct(json.getJSONObject(id), id));
            } catch (JSONException e) {
                log("Invalid product " + id);
            }
        }
    }

    /** The click handler of a product's button: buys productId, or for an offer opens the store or its URL. */
    public static Runnable getClickHandler(DynamicIAPProduct product, String productId, boolean showSuccessDialog) {
        DynamicIAPProductClickHandler handler = new DynamicIAPProductClickHandler();
        handler.product = product;
        handler.productId = productId;
        handler.purchaseFlag = showSuccessDialog;
        return handler;
    }

    /** Called by DynamicIAPCloudSync once it has finished, whatever the outcome. */
    public void notifyCloudSyncDone() {
        log("cloud sync done, products: " + products.getKeys().length);
        if (configListener == null) return;
        for (Object product : products.getValues()) {
            configListener.onProductChanged((DynamicIAPProduct) product, false);
        }
    }

    /** tag names the spot (screen) now on display. */
    @Override
    public void onUpdate(String tag) {
        currentSpot = tag;
    }
}
