/*
 * Passes DynamicIAPManager.loadDynamicData an IAP object and an offer object, with null in the
 * middle, and checks what reaches DynamicConfigManager's listener. The listener is set before
 * loading, and only onProductChanged records anything.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicIAPManagerTest {

    @Test
    public void loadDynamicDataBuildsProductsAndHandsThemToTheListener() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        ExtensionManager.appContext = a.getApplicationContext();
        final List<DynamicIAPProduct> delivered = new ArrayList<>();
        DynamicConfigManager.configListener = new DynamicConfigManager.DynamicConfigListener() {
            public void onProductChanged(DynamicIAPProduct product, boolean isUpdated) { delivered.add(product); }
            public void onProductRemoved(DynamicIAPProduct product) {}
            public void onIapPack(JSONObject pack) {}
            public void onCloudSync(DictionaryKeyValue keyValue) {}
            public void onProductEvent(DynamicIAPProduct product, String type) {}
        };

        // save_data sits beside starter_pack, yet only two deliveries are expected in total, so it
        // does not become a product.
        JSONObject iap = new JSONObject("{\"starter_pack\":{\"attributes\":{\"spot\":[\"menu\",\"shop\"],\"output_ids\":[\"coins|500\"]}},\"save_data\":{\"k\":\"v\"}}");
        // The offer's type "offer" and action type "rate_app" are expected to map to the OFFER and
        // RATE_APP enum values.
        JSONObject offer = new JSONObject("{\"rate_us\":{\"type\":\"offer\",\"attributes\":{},\"action\":{\"type\":\"rate_app\"}}}");
        DynamicIAPManager.loadDynamicData(iap, null, offer);

        // Delivery order follows argument order: the IAP object's product first, then the offer.
        assertEquals(2, delivered.size());
        DynamicIAPProduct pack = delivered.get(0);
        assertEquals("starter_pack", pack.productId);
        assertTrue(pack.isOnSpot("shop"));
        // Each output_ids entry is split at |, so "coins|500" maps coins to "500".
        assertEquals("500", pack.outputIds.get("coins"));
        assertEquals(DynamicIAPProduct.Type.OFFER, delivered.get(1).type);
        assertEquals(DynamicIAPProduct.ActionType.RATE_APP, delivered.get(1).actionType);
    }
}
