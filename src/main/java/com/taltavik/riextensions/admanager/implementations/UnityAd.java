/*
 * Wraps a Unity Ads interstitial placement behind the Ad interface. cacheAd blocks its caller: it
 * checks the config keys, waits for UnityInitHelper.initialized, starts UnityAds.load, then polls
 * the loading flag every 500 ms until the load listener or cancelAd clears it, and failed decides
 * the result. The static notify methods route SDK callbacks into instance handlers that set these
 * flags. showAd clears the static adShown flag, which onShown sets and isReady reports after a
 * fixed wait.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityAd extends Ad implements LifeCycleEventListener {
    /**
     * Written by SDK callbacks and cancelAd on other threads and read by the polling loops in
     * cacheAd; volatile makes those writes visible to the loop.
     */
    public volatile boolean loading = false;
    public volatile boolean failed = false;
    public boolean cancelled = false;
    /**
     * Static, so it is shared by every UnityAd instance and reflects the most recent show.
     */
    public static boolean adShown;
    public String placementId = null;
    public String spotId;

    static public void init() {
        UnityAd.log("unity ad init");
        adShown = false;
    }

    public static void initialize(){ init(); }

    public static void logMessage(String message) {
        log(message);
    }

    /**
     * These static helpers forward SDK listener events to the instance handlers below.
     */
    public static void notifyLoadError(UnityAd unityAd, int errorId) {
        unityAd.onCacheError(errorId);
    }
    public static void notifyLoadErrorMessage(UnityAd unityAd, String message) {
        unityAd.onCacheErrorMessage(message);
    }
    public static void notifyLoaded(UnityAd unityAd) {
        unityAd.onLoaded();
    }
    public static void notifyFailed(UnityAd unityAd) {
        unityAd.onFailedToLoad();
    }

    public static void notifyShown(UnityAd unityAd) {
        unityAd.onShown();
    }
    public static void notifyClosed(UnityAd unityAd) {
        unityAd.onClosed();
    }

    public static void log(String msg) {
        Debug.log("UnityAdInterstitial>>> " + msg);
    }

    public final void onClosed() {
        log("unity ad closed");
        onDismissed();
    }

    public final void onFailedToLoad() {
        EventLogger.e("RI_UnityAd_onAdFailedToLoad1_" + spotId);
        loading = false;
        failed = true;
    }

    public final void onLoaded() {
        EventLogger.e("RI_UnityAd_onAdLoaded1_" + spotId);
        log("unity ad loaded");
        loading = false;
        failed = false;
    }

    public final void onShown() {
        log("unity ad shown");
        adShown = true;
        notifyListener();
    }

    /**
     * Unregisters this ad from lifecycle callbacks; a cancelled ad leaves the AdManager show state
     * alone.
     */
    public void onDismissed() {
        ExtensionManager.lifeCycleListeners.remove(this);
        if (!cancelled) {
            EventLogger.e("RI_UnityAd_returnFromAd_" + spotId);
            AdManager.resetShowState();
        }
    }

    @Override
    public boolean cacheAd(String spotId, String testDevices) {
        loading = true;
        this.spotId = spotId;

        // Both keys must exist in adConfig; for spotId "menu" the second lookup is "unity_menu".
        if(ExtensionManager.adConfig.get("unity_key") == null) {
            UnityAd.log("unity_key not found");
            return false;
        }
        if(ExtensionManager.adConfig.get("unity_" + spotId) == null) {
            UnityAd.log("unity spot id not found");
            return false;
        }
        log("Unity about to cache " + spotId);

        // An init exception records a failure, but the method still waits for initialization and
        // then loads, whose callback overwrites the flags.
        try {
            UnityInitHelper.init();
        } catch (Exception e) {
            this.onFailedToLoad();
        }
        while (!UnityInitHelper.initialized) {
            Utility.sleepMillis(500);
        }
        onCacheStart();
        // The placement passed to the SDK is the testDevices argument, not spotId, and showAd
        // reuses it.
        this.placementId = testDevices;

        UnityAds.load(testDevices, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                onCacheSuccess();
                notifyLoaded(UnityAd.this);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // The load error's enum ordinal serves as the numeric error id.
                notifyLoadError(UnityAd.this, error.ordinal());
                notifyLoadErrorMessage(UnityAd.this, message);
                logMessage("onAdFailedToLoad: " + message);
                notifyFailed(UnityAd.this);
            }
        });


        // Ends when onLoaded, onFailedToLoad or a cancelAd from another thread clears loading.
        while (loading) {
            Utility.sleepMillis(500);
        }

        if (failed) {
            log("Returning false " + spotId);
            return false;
        }
        log("Returning True " + spotId);
        return true;
    }


    @Override
    public synchronized void cancelAd() {
        EventLogger.e("RI_UnityAd_cancelAd_"+spotId);
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isReady() {
        // Sleeps for the configured wait, then reports whether the show has started rather than
        // whether an ad is loaded.
        Utility.sleepMillis(ExtensionManager.adReadyWaitTime);
        return adShown;
    }

    @Override
    public void showAd(String configuration) {
        // Cleared before each show so isReady reflects only this attempt.
        adShown = false;
        EventLogger.e("RI_UnityAd_showAd_" + spotId);
            UnityAds.show(((Activity) ExtensionManager.context), placementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    notifyClosed(UnityAd.this);
                }

                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                    // A show failure only sets the load flags; no dismissal or show-state reset
                    // follows.
                    notifyFailed(UnityAd.this);
                }

                @Override
                public void onUnityAdsShowStart(String s) {
                    notifyShown(UnityAd.this);
                }

                @Override
                public void onUnityAdsShowClick(String s) {}
            });

    }

    /**
     * Called from onShown, so AdManager is notified when playback starts, not when it ends.
     */
    public void notifyListener() {
        AdManager.notifyAdFinished();
    }

    //Life cycle events
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onPause(Object o) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) { }

    @Override
    public void onResume(Object o) { }

    @Override
    public void onDestroy(Object o) { }

    @Override
    public void onNewIntent(Object o) { }
}
