/*
 * Shows that AppInitializeConfig reads the stored appInitializeJson and uses built-in defaults for
 * keys the JSON lacks. It keeps what it read until refresh reads the stored JSON again.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInitializeConfigTest {

    @Test
    public void storedJsonOverridesDefaultsAndRefreshRereadsIt() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        ExtensionManager.appContext = a.getApplicationContext();
        Utility.defaultPrefs = null;
        // Clearing the singleton makes getInstance build a new config from the JSON stored next.
        AppInitializeConfig.instance = null;
        Utility.putStoredString("appInitializeJson", "{\"analyticsUrl\":\"https://127.0.0.1:1/a\",\"maxWorkers\":2}");

        AppInitializeConfig config = AppInitializeConfig.getInstance();
        assertEquals("https://127.0.0.1:1/a", config.getAnalyticsUrl());
        assertEquals(2, config.getMaxWorkers());
        assertEquals("http://adserver.example/adManager/serverside/ad.php?gaID=0", config.getAdServerUrl());

        Utility.putStoredString("appInitializeJson", "{\"adServerUrl\":\"https://127.0.0.1:1/ad\",\"downloadAdsOneAtATime\":true}");
        // Storing new JSON alone changes nothing; the old maxWorkers stays until refresh.
        assertEquals(2, config.getMaxWorkers());
        config.refresh();
        assertEquals("https://127.0.0.1:1/ad", config.getAdServerUrl());
        // maxWorkers is absent from the new JSON, so refresh falls back to the default 5 instead
        // of keeping 2.
        assertEquals(5, config.getMaxWorkers());
        assertEquals(true, config.downloadAdsOneAtATime);
    }
}
