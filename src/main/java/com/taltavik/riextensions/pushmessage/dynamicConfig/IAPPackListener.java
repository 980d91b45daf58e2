package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Receives the server's iap_pack (from the feedback or an IapPackOnlyRequest); null when the
 * answer was not JSON.
 */
public interface IAPPackListener {
    void onIapPackLoaded(JSONObject pack);
}
