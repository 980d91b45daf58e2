/*
 * Robolectric tests that run AnalyticsManager against a local HTTPS server. setUp stores an
 * app-initialize config that points at the server's /analytics path, refreshes AppInitializeConfig
 * and only then calls AnalyticsManager.init. Each test logs events, and uploadedData waits for the
 * n-th request and decodes its data field so the JSON can be checked. Before server.respond is
 * called, the tests treat uploads as refused, and they expect those events to stay in
 * RIAnalyticsAgent's cached report until a later upload is accepted.
 */
package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LocalHttpsServer;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private LocalHttpsServer server;

    @Before
    public void setUp() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        ExtensionManager.appContext = a.getApplicationContext();
        ExtensionManager.initParams = new DictionaryKeyValue();
        Utility.defaultPrefs = null;
        server = new LocalHttpsServer();
        // No waiting between uploads, and the fallback workers stay far off.
        Utility.putStoredString("appInitializeJson", new JSONObject()
                .put("analyticsUrl", server.url("/analytics"))
                .put("maxUploadPeriod", 0)
                .put("initialUploadDelay", 600).toString());
        // refresh rereads the stored JSON. AppInitializeConfigTest shows that the getters keep old
        // values until refresh, so without it this test's server URL could go unused.
        AppInitializeConfig.getInstance().refresh();
        // init runs after the refresh, so the analytics module starts with this server's URL and a
        // zero upload period.
        AnalyticsManager.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggedEventIsPostedToTheAnalyticsUrl() throws Exception {
        // The response is set before the event is logged, so the very first upload is accepted.
        server.respond("/analytics", "ok");
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", 3);

        AnalyticsManager.logEvent("Level_Start", params, false);

        // The level param is put as the int 3 but is expected to arrive as the string "3".
        String data = uploadedData(1);
        assertTrue(data, data.contains("\"eventName\":\"Level_Start\""));
        assertTrue(data, data.contains("\"level\":\"3\""));
        // The cached report holds events not yet accepted, so once the server answers ok this
        // event must be gone from it.
        assertFalse("an accepted upload leaves the cache", RIAnalyticsAgent.getCachedReport().contains("Level_Start"));
    }

    @Test
    public void failedUploadKeepsTheEventAndSendsItAgain() throws Exception {
        // No response is set yet, so this first upload is refused and the event must stay cached.
        AnalyticsManager.logEvent("Level_Fail", new DictionaryKeyValue(), false);
        uploadedData(1);
        assertTrue(RIAnalyticsAgent.getCachedReport().contains("Level_Fail"));

        server.respond("/analytics", "ok");
        // onExit is expected to flush the cache: the second request carries the same event, and
        // the app is marked as exited.
        AnalyticsManager.onExit();

        assertTrue(uploadedData(2).contains("\"eventName\":\"Level_Fail\""));
        assertTrue(ExtensionManager.isAppExited);
    }

    @Test
    public void batchSentByTheUploadWorkerLeavesTheCacheAndIsNotSentAgain() throws Exception {
        // Same config but with a one-second initial upload delay, so the fallback upload worker
        // runs during the test instead of 600 seconds later.
        Utility.putStoredString("appInitializeJson", new JSONObject().put("analyticsUrl", server.url("/analytics"))
                .put("maxUploadPeriod", 0).put("initialUploadDelay", 1).toString());
        AppInitializeConfig.getInstance().refresh();
        AnalyticsManager.logEvent("Level_Fail", new DictionaryKeyValue(), false);
        uploadedData(1);   // refused: the worker scheduled with it sends it a second later
        server.respond("/analytics", "ok");
        // The second request comes from the worker, which resends the cached event now that the
        // server answers ok.
        assertTrue(uploadedData(2).contains("\"eventName\":\"Level_Fail\""));
        // Polls for up to 20 seconds until a work item tagged ri_analytics reaches SUCCEEDED, so
        // the worker is done with the cache before the next event is logged.
        long end = System.currentTimeMillis() + 20000;
        while (WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag("ri_analytics").get().stream()
                .noneMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED)) {
            assertTrue("the upload worker did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        // The third upload must carry only the new event; if the worker's batch had stayed cached,
        // Level_Fail would be sent again.
        AnalyticsManager.logEvent("Level_Clear", new DictionaryKeyValue(), false);
        String data = uploadedData(3);
        assertTrue(data, data.contains("\"eventName\":\"Level_Clear\""));
        assertFalse(data, data.contains("Level_Fail"));
        assertFalse(RIAnalyticsAgent.getCachedReport().contains("Level_Fail"));
    }

    /** Waits for the n-th request and for the uploader to finish with it; returns its decoded data. */
    private String uploadedData(int n) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms for up to 20 seconds; the assertion after the loop turns a timeout
        // into a failure instead of a hang.
        while (server.requests.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no upload arrived", server.requests.size() >= n);
        // Waits up to 20 seconds on an empty task queued behind the upload, so the uploader has
        // handled the response before the caller checks the cache.
        RIAnalyticsAgent.uploadModule.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        String body = server.requests.get(n - 1);
        // Everything after the first space of the raw request is split on & into form pairs.
        for (String pair : body.substring(body.indexOf(' ') + 1).split("&")) {
            if (pair.startsWith("data=")) {
                // substring(5) drops the "data=" prefix; the value is URL-decoded first, then
                // Base64-decoded into the JSON text.
                return new Base64EncoderAndroid().decode(URLDecoder.decode(pair.substring(5), "UTF-8"));
            }
        }
        throw new AssertionError("no data in " + body);
    }
}
