package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * On the Android start: an event logged while the server cannot be reached waits in the upload
 * cache, and the next start uploads it to the game-server stand-in, with the player's age answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    @Test
    public void anEventLoggedBeforeARestartIsUploadedAfterIt() throws Exception {
        AndroidGame.startToLevelSelect(7);
        // each event is uploaded at once; the retry workers would wait 10 minutes
        Utility.putStoredString("appInitializeJson", AndroidGame.serverSettings(",\"maxUploadPeriod\":0,\"initialUploadDelay\":600"));
        AppInitializeConfig.getInstance().refresh();
        int port = AndroidGame.server.getAddress().getPort();
        AndroidGame.server.stop(0);

        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", "7");
        AnalyticsManager.logEvent("Level_Start", params, false);
        RIAnalyticsAgent.writeExecutor.submit(() -> { }).get();
        // the app ends: its uploads (to a server that is down) end with it, and so do the retries
        // queued in the WorkManager stand-in (kept in memory)
        ExecutorService uploads = RIAnalyticsAgent.uploadModule.executor;
        uploads.shutdown();
        uploads.awaitTermination(60, TimeUnit.SECONDS);
        WorkManagerHelper.cancelWorkersByTag("ri_analytics");

        // the next start, with the server back
        AndroidGame.server = GameServer.start(port);
        AnalyticsManager.init();
        AnalyticsManager.requestUpload();
        AndroidGame.runUntil(() -> upload("Level_Start") != null);
        assertEquals("true", upload("Level_Start").get("userAgeConsent"));

        RIAnalyticsAgent.uploadModule.executor.submit(() -> { }).get();
        assertFalse(Storage.get("analyticsReport_cached", "").contains("Level_Start"));
    }

    private static Map<String, String> upload(String eventName) {
        for (Map<String, String> upload : GameServer.analyticsUploads()) {
            if (RIAnalyticsAgent.encoder.decode(upload.get("data")).contains("\"" + eventName + "\"")) {
                return upload;
            }
        }
        return null;
    }
}
