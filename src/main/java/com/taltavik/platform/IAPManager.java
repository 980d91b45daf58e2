package com.taltavik.platform;

import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;

/**
 * The game's side of in-app purchases: which store product id belongs to which shop item, and
 * whether remove-ads is owned. A shop item is sold under its own id unless a mapping says
 * otherwise; mappings come from registerProduct and from the remote config key
 * "iap_products" ("itemId:productId,itemId:productId"). Ownership is only what the store
 * confirmed and the game stored (Storage "REMOVE_ADS").
 */
public class IAPManager {

    /** Store product id -> shop item id. */
    public static DictionaryKeyValue<String, String> itemIdsByProduct = new DictionaryKeyValue<String, String>();
    /** Shop item id -> store product id. */
    public static DictionaryKeyValue<String, String> productIdsByItem = new DictionaryKeyValue<String, String>();

    public static void init() {
        itemIdsByProduct.clear();
        productIdsByItem.clear();
        String mapping = null;
        try {
            mapping = FirebaseRemoteConfigImpl.getString("iap_products");
        } catch (Exception e) {
            mapping = null;
        }
        if (mapping != null) {
            for (String pair : mapping.split(",")) {
                String[] parts = pair.split(":");
                if (parts.length == 2 && parts[0].trim().length() > 0 && parts[1].trim().length() > 0) {
                    registerProduct(parts[0].trim(), parts[1].trim());
                }
            }
        }
    }

    public static void registerProduct(String itemId, String productId) {
        productIdsByItem.put(itemId, productId);
        itemIdsByProduct.put(productId, itemId);
    }

    /**
     * Store product id of a shop item, or null when the item is not mapped (it is then sold
     * under its own id).
     */
    public static String getProductId(String itemId) {
        return productIdsByItem.get(itemId);
    }

    public static String[] getProductIds() {
        Object[] keys = itemIdsByProduct.keys();
        String[] ids = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            ids[i] = (String) keys[i];
        }
        return ids;
    }

    public static boolean hasRemoveAds() {
        return "true".equals(Storage.getValue("REMOVE_ADS", "false"));
    }
}
