/*
 * Checks what RemoteConfig delivers when the listener is set after init. setUp clears the
 * listener, both delivery flags and the cached values, so each test starts before any fetch. A
 * value stored in the _remote_config_ prefs overrides its default, and setting the same listener
 * twice still yields exactly one success call.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        ExtensionManager.appContext = a.getApplicationContext();
        RemoteConfig.listener = null;
        RemoteConfig.fetchFinished = RemoteConfig.resultDelivered = false;
        FirebaseRemoteConfigImpl.values = null;
    }

    @Test
    public void listenerSetAfterInitGetsOneSuccessWithStoredValuesOverDefaults() {
        // Stored before init, which is when the value is expected to be taken in place of the
        // default.
        Utility.putNamedPref("_remote_config_", "TOTAL_LEVEL_COUNT", "120");
        RemoteConfig.init();
        List<String> calls = new ArrayList<>();
        RemoteConfig.RemoteConfigListener listener = new RemoteConfig.RemoteConfigListener() {
            @Override
            public void onRemoteConfigFetchSuccess() {
                calls.add(FirebaseRemoteConfigImpl.getString("TOTAL_LEVEL_COUNT") + " " + FirebaseRemoteConfigImpl.getString("rateMe"));
            }

            @Override
            public void onRemoteConfigFetchFailed() {
                calls.add("failed");
            }
        };

        RemoteConfig.setListener(listener);
        // The second call must not deliver again, because a result was already delivered.
        RemoteConfig.setListener(listener);

        assertEquals(List.of("120 5-even"), calls);
    }
}
