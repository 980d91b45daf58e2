/*
 * Robolectric tests for ExtensionManager start-up and for closing the promo ad. The first test
 * stores a launch count and a remote config pointing at a closed loopback port, then runs
 * initialize twice. It checks that the count rose by one and that the modules and the ad cache
 * exist. The second puts a promo view on the game layout and checks that closing it removes the
 * view and resets the native ad state.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ExtensionManagerTest {

    @Test
    public void initializeCountsTheLaunchAndStartsTheModulesOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = activity;
        ExtensionManager.consentChecked = ExtensionManager.modulesStarted = false;
        Utility.defaultPrefs = null;
        // Starting from a stored 4, two initialize calls must leave 5, so the second call does not
        // count again. The post parameters carry the new count as the string "5".
        Utility.putStoredString("launchCount", "4");
        Utility.putStoredString("appInitializeJson", "{\"analyticsUrl\":\"https://127.0.0.1:9/a\",\"adServerUrl\":\"https://127.0.0.1:9/ad\"}");
        AppInitializeConfig.getInstance().refresh();
        DictionaryKeyValue configuration = new DictionaryKeyValue();
        configuration.put("consent_age", 12);

        ExtensionManager.initialize(activity, configuration);
        ExtensionManager.initialize(activity, configuration);

        assertEquals(5, ExtensionManager.launchCount);
        assertEquals("5", Utility.buildPostParams(false).get("launchCount"));
        assertTrue(ExtensionManager.modulesStarted);
        assertTrue(AdManager.getAdCache() != null);
    }

    @Test
    public void promoAdCloseTakesTheViewOffTheGameLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = activity;
        RelativeLayout gameLayout = new RelativeLayout(activity);
        ExtensionManager.gameLayout = gameLayout;
        PromoAdView.instance = new PromoAdView(activity);
        gameLayout.addView(PromoAdView.instance);
        // Starts in the showing state so the test can see close() move it to notshowing.
        AdManager.setNativeAdState(AdManager.AdStates.showing);

        PromoAdView.instance.close();
        // Idling the main looper lets main-thread work queued by close() run before the layout is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, gameLayout.getChildCount());
        assertEquals(AdManager.AdStates.notshowing, AdManager.nativeAdState);
    }
}
