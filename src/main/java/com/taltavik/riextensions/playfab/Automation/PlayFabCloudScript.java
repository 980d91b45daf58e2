// Stand-in for PlayFab title data (no PlayFab SDK in this build): no key is ever present.
package com.taltavik.riextensions.playfab.Automation;

import org.json.JSONObject;

/**
 * PlayFab title data as JSON by key. Without the PlayFab SDK there is none.
 */
public class PlayFabCloudScript {

    public static boolean hasKey(String key) {
        return false;
    }

    public static JSONObject getJsonData(String key) {
        return null;
    }
}
