/*
 * A Runnable that asks the server for the IAP pack alone. It builds the standard post parameters,
 * adds extraParams over them, marks the request with IAPPackOnlyRequest=true and POSTs to
 * ExtensionManager.serverUrl. The parsed reply goes to DynamicConfigManager's iapPackListener. run
 * makes the network call on whatever thread invokes it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

final public class IapPackOnlyRequest implements Runnable {

    public DictionaryKeyValue extraParams;


    @Override
    public void run() {
        DictionaryKeyValue params = Utility.buildPostParams(true);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        // Set after extraParams are merged, so a caller cannot override this flag.
        params.put("IAPPackOnlyRequest", "true");
        String request = Utility.buildQueryString(params);
        String text = Utility.sendRequest(ExtensionManager.serverUrl, request, "POST");
        Debug.log("IAPOnly Server Response "+text);
        // When the reply is not valid JSON, the listener is still called, with null.
        JSONObject serverJson = null;
        try {
            serverJson = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(DynamicConfigManager.getIapPackListener()!=null)
        {
            DynamicConfigManager.getIapPackListener().onIapPackLoaded(serverJson);
        }
    }
}
