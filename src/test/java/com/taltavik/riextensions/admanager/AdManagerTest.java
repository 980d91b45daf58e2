/*
 * Exercises AdManager's request, download, show and close flow against a local HTTPS ad server
 * under Robolectric. setUp installs an activity and a configuration with two start-spot unit ids,
 * and points the ad server URL at the local server. It also resets the static ad state and
 * fullscreen time, loads the built-in waterfall and registers a recording listener. tearDown stops
 * the server and re-enables interstitials. Results arrive through listener callbacks, so the tests
 * wait on the recorder.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LocalHttpsServer;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    private LocalHttpsServer server;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = activity;
        ExtensionManager.appContext = activity.getApplicationContext();
        DictionaryKeyValue configuration = new DictionaryKeyValue();
        configuration.put("admob_start", "admob-start-unit");
        configuration.put("unity_start", "unity-start-placement");
        ExtensionManager.setConfiguration(configuration);
        server = new LocalHttpsServer();
        Utility.putStoredString("appInitializeJson", "{\"adServerUrl\":\"" + server.url("/ad.php") + "\"}");
        AppInitializeConfig.getInstance().refresh();

        // Executors, ad state and the last fullscreen time are static. They are reset here so one
        // test's ads and timing cannot carry into the next.
        AdManager.initExecutors();
        AdManager.resetAdState();
        AdManager.lastFullscreenAdTime = 0;
        InitTracker.startTracking();
        AdManager.loadHardCodedWaterfall();
        AdManager.initAdManager();
        AdManager.setEventsListener(listener);
    }

    @After
    public void tearDown() {
        server.stop();
        AdManager.enableInterstitialAds();
    }

    @Test
    public void waterfallFallsThroughToServersideAdWhichShowsAndReturnsToGame() throws Exception {
        serveWebViewAd();
        // The waterfall falls through to the server-side entry, and the first request reaching the
        // server names the start location.
        AdManager.requestAd("start");
        listener.await("onAdDownloaded start");
        assertTrue(AdManager.isAdLoaded("start"));
        assertTrue(AdManager.getAdCache().get("start") instanceof ServersideAd);
        assertTrue(server.requests.get(0).contains("adLocation=start"));

        // Showing launches the web view activity with a local HTML file whose folder also holds
        // the downloaded logo. It also consumes the cached ad, so the spot no longer counts as
        // loaded.
        AdManager.showAd("start");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerSideAdWebViewActivity.class.getName(), shown.getComponent().getClassName());
        File html = new File(shown.getStringExtra("url"));
        assertTrue(html.exists());
        assertTrue(new File(html.getParentFile(), "logo.png").exists());
        assertFalse(AdManager.isAdLoaded("start"));

        // Backing out of the ad activity starts the close path. The pause gives any duplicate
        // callback time to arrive, so the counts prove each one fires once.
        Robolectric.buildActivity(ServerSideAdWebViewActivity.class, shown).setup().get().onBackPressed();
        listener.await("onReturnFromAd");
        Thread.sleep(500);
        assertEquals(1, listener.count("onReturnFromAd"));
        assertEquals(1, listener.count("onAdClosed"));
    }

    @Test
    public void showAdDuringTheDownloadShowsTheAdOnceItIsDownloaded() throws Exception {
        serveWebViewAd();
        AdManager.requestAd("start");
        // Waits until the download is in flight, so showAd meets the still-loading case rather
        // than the loaded or missing one.
        while (!AdManager.isAdLoading("start")) {
            Thread.sleep(10);
        }
        AdManager.showAd("start");
        listener.await("onAdDownloaded start");
        Intent shown = null;
        // Polls up to 50 times at 100 ms, idling the main looper each round, so a start queued
        // after the download can run.
        for (int i = 0; i < 50 && shown == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ServerSideAdWebViewActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void failedWaterfallReportsDownloadFailedAndDropsTheMarker() throws Exception {
        // No response is registered, so the server answers 404. The single recorded request shows
        // the ad server was tried once before the failure was reported.
        AdManager.requestAd("start");
        listener.await("onAdDownloadFailed start");
        assertNull(AdManager.getAdCache().get("start"));
        assertFalse(AdManager.isAdLoading("start"));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void rewardedVideoCompletionGrantsRewardThenReturnsToGame() throws Exception {
        // Calls the ad's own callbacks directly in the order a finished video fires them, so the
        // reporting is checked without any download.
        UnityVideoAd ad = new UnityVideoAd();
        ad.onRewarded();
        ad.onClosed();
        listener.await("onRewardedVideoComplete");
        listener.await("onReturnFromAd");
        assertEquals(0, listener.count("onRewardedVideoSkipped"));
    }

    @Test
    public void skippedVideoReportsSkipAndReturnsWithoutReward() throws Exception {
        UnityVideoAd ad = new UnityVideoAd();
        ad.onSkipped();
        ad.onClosed();
        listener.await("onRewardedVideoSkipped");
        listener.await("onReturnFromAd");
        assertEquals(0, listener.count("onRewardedVideoComplete"));
    }

    @Test
    public void disabledInterstitialsAreNotShownNorDownloadedAndTheGameIsReleased() throws Exception {
        RecordingAd ad = new RecordingAd();
        AdManager.getAdCache().put("start", ad);
        // The ad is cached and ready but must not be shown, and the game still gets onReturnFromAd
        // so it is not left waiting.
        AdManager.disableInterstitialAds();

        AdManager.showAd("start");
        assertFalse(ad.shown);
        listener.await("onReturnFromAd");

        // Clearing only the field and reloading the waterfall checks that the disabled setting
        // comes back from the reload. tearDown re-enables interstitials for the tests that follow.
        AdManager.interstitialAdsDisabled = false;
        AdManager.loadHardCodedWaterfall();
        assertTrue(AdManager.isInterstitialDisabled());
    }

    @Test
    public void showingASpotWhoseAdIsGoneReturnsToTheGame() throws Exception {
        // Nothing was ever cached for middle, yet the game must still be released.
        AdManager.showAd("middle");
        listener.await("onReturnFromAd");
    }

    /**
     * The ad JSON names a webview render with one extra file. The HTML refers to logo.png by a
     * relative path, which is why the show check looks for the logo beside the HTML file.
     */
    private void serveWebViewAd() {
        server.respond("/ad.php", "{\"render\":[{\"type\":\"webview\",\"url\":\"" + server.url("/ad.html")
                + "\",\"config_id\":\"c1\",\"files\":[\"" + server.url("/logo.png") + "\"]}]}");
        server.respond("/ad.html", "<html><body><img src=\"logo.png\"></body></html>");
        server.respond("/logo.png", "png");
    }

    /** A ready ad that only records whether it was shown. */
    public static class RecordingAd extends Ad {
        public boolean shown;

        /**
         * cacheAd and isReady both answer true, so this ad counts as ready as soon as it is put in
         * the cache.
         */
        @Override
        public boolean cacheAd(String spot, String adUnitId) {
            return true;
        }

        @Override
        public void showAd(String spot) {
            shown = true;
        }

        @Override
        public void cancelAd() {
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }

    /** Records the game's callbacks as "name" or "name argument". */
    static class RecordingListener implements AdManagerEvents {
        /**
         * A copy-on-write list lets callbacks from other threads add entries while the test thread
         * reads.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        void await(String call) throws InterruptedException {
            // Waits up to about 30 s in 100 ms steps. If the call never comes, it fails with the
            // full call list, which shows what did arrive instead.
            for (int i = 0; i < 300 && !calls.contains(call); i++) {
                Thread.sleep(100);
            }
            assertTrue("no " + call + " in " + calls, calls.contains(call));
        }

        int count(String call) {
            int n = 0;
            for (String c : calls) {
                n += c.equals(call) ? 1 : 0;
            }
            return n;
        }

        public void onAdDownloaded(String spot) { calls.add("onAdDownloaded " + spot); }
        public void onAdDownloadFailed(String spot) { calls.add("onAdDownloadFailed " + spot); }
        public void onAdClosed() { calls.add("onAdClosed"); }
        public void onReturnFromAd() { calls.add("onReturnFromAd"); }
        public void onRewardedVideoComplete() { calls.add("onRewardedVideoComplete"); }
        public void onRewardedVideoSkipped() { calls.add("onRewardedVideoSkipped"); }
        public void onAdShown() { calls.add("onAdShown"); }
        public void onEventReceived(DictionaryKeyValue data) { calls.add("onEventReceived"); }
    }
}
