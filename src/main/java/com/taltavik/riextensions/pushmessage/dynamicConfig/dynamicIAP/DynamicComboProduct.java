/*
 * Describes one combo product built from a dynamic-config JSON entry. The constructor reads its
 * id, whether it opens the shop, whether it is consumable and its output id pairs.
 * evaluateProducts then asks IAP for that id and keeps the product's purchase, if there is one.
 * isPurchased reports that purchase and reset clears it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicComboProduct {
    public String id;
    /** The same as id */
    public String productId;
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.NONE;
    public boolean consumable = false;

    public DictionaryKeyValue outputIds;
    public IAPPurchase purchase;

    /**
     * A JSONException, for example a missing "id", is caught, so the object is still built with
     * the fields that were not yet read left at their defaults.
     */
    public DynamicComboProduct(JSONObject dcpJson, String name) {
        try {
            outputIds = new DictionaryKeyValue();
            id = dcpJson.getString("id");
            productId = id;
            // these values are read but not kept
            if (dcpJson.has("boundingBox")) {
                dcpJson.getString("boundingBox");
            }
            if (dcpJson.has("priceBone")) {
                dcpJson.getString("priceBone");
            }
            if (dcpJson.has("price_font_scale")) {
                Float.parseFloat(dcpJson.getString("price_font_scale"));
            }
            if (dcpJson.has("actionType")) {
                // Only "shop" is recognized; any other value leaves actionType as NONE.
                switch (dcpJson.getString("actionType")) {
                    case "shop":
                        actionType = DynamicIAPProduct.ActionType.SHOP;
                        break;
                }
            }
            // Whether the "isConsumable" key is present is all that decides this; its value is not
            // read.
            consumable = dcpJson.has("isConsumable") ? true : false;
            // Each output id has the form "key|value"; for example "gems|50" puts gems → 50 into
            // outputIds. Anything after a second "|" is ignored.
            if (dcpJson.has("output_ids")) {
                JSONArray outputIds = dcpJson.getJSONArray("output_ids");
                for (int i = 0; i < outputIds.length(); i++) {
                    String outputId = null;
                    try {
                        outputId = outputIds.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.outputIds.put(outputId.split("\\|")[0], outputId.split("\\|")[1]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void evaluateProducts() {
        try {
            log("Evaluate IAP Products getProductInfo");
            // Only this product's id is requested, and the result comes back as an array of
            // IAPProduct.
            IAPProduct[] loadedProducts = IAP.getProductInfo(new String[]{id});

            log("IAP Products Info " + (loadedProducts != null));
            if (loadedProducts != null) {
                for (int i = 0; i < loadedProducts.length; i++) {
                    // The product key is split on "@"; part 0 is treated as the name, part 3 as
                    // the price and part 4 as the currency code.
                    String[] key = loadedProducts[i].getKey().split("@");
                    String productName = key[0];
                    String price = key[3];
                    String currencyCode = key[4];
                    if (key[0].contains("(")) {
                        productName = key[0].substring(key[0].indexOf("("));
                    }
                    // A purchase found here is also recorded as the stored string
                    // "Dynamic_<productId>" = "true". Each returned product overwrites purchase,
                    // so the last one decides isPurchased, and a null there marks the product as
                    // not bought.
                    IAPPurchase currentPurchase = loadedProducts[i].purchase;
                    if (currentPurchase != null) {
                        Utility.putStoredString("Dynamic_" + currentPurchase.productId, "true");
                    }
                    purchase = currentPurchase;
                }
            }
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    /** Forgets the purchase, so the item counts as not bought again. */
    public void reset() {
        purchase = null;
    }

    public boolean isPurchased() {
        if (purchase == null)
            return false;
        return true;
    }

    // logging is turned off for this class
    public final void log(String msg) {
    }
}
