package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import org.json.JSONObject;

/**
 * A product's "dynamicShopPallete" JSON: the shop layout that comes with the product.
 */
public class DynamicShopPallete {

    public JSONObject json;

    public DynamicShopPallete(JSONObject json) {
        this.json = json;
    }
}
