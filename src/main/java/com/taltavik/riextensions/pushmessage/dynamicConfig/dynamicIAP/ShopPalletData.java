package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONObject;

/**
 * A product's shop palette: the files of its "shopPallet" JSON, kept under
 * storagePath/shopPallet/&lt;shopAssetId&gt;/.
 */
public class ShopPalletData {

    public String shopAssetId;
    public String folder;
    public JSONObject json;

    public ShopPalletData(String storagePath, String shopAssetId, JSONObject json) {
        this.shopAssetId = shopAssetId;
        this.folder = storagePath + "/shopPallet/" + shopAssetId;
        this.json = json;
    }
}
