/*
 * Wraps a Unity Ads rewarded video placement behind the VideoAd interface, following the same
 * blocking cache pattern as the interstitial: cacheAd waits for UnityInitHelper.initialized,
 * starts UnityAds.load and polls the volatile loading flag every 500 ms until a listener or
 * cancelAd clears it. Unlike the interstitial, the config keys are checked after initialization
 * and onCacheStart, and the spot key is always "unityVideo_video". showAd maps the completion
 * state to a reward or a skip report, mutes game music when playback starts, and unmutes it on
 * close before resetting the show state.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;

public class UnityVideoAd extends VideoAd implements LifeCycleEventListener {
    public volatile boolean loading = false;
    public volatile boolean failed = false;
    public boolean cancelled = false;
    /**
     * Static, so it is shared by every UnityVideoAd instance and set by the most recent onShown.
     */
    public static boolean adShown;
    public String adUnitId = null;
    public String spotId;

    static public void init() {
        UnityVideoAd.log("unity video ad init");
        adShown = false;
    }

    public static void initialize(){ init(); }

    public static void notifyLoadErrorMessage(UnityVideoAd unityAd, String message) {
        unityAd.onCacheErrorMessage(message);
    }
    public static void logLoadError(String message) {
        log(message);
    }

    public static void log(String msg) {
        Debug.log("UnityAdVideo>>> " + msg);
    }

    /**
     * A completed view is reported to AdManager as a shown video, which grants the reward there.
     */
    public void onRewarded() {
        AdManager.onVideoAdShown(this);
    }

    public void onSkipped() {
        AdManager.onVideoAdSkipped();
    }

    @Override
    public boolean cacheAd(String spotId, String testDevices) throws JSONException {
        this.spotId = spotId;
        try {
            // An init exception marks a failure, but the wait and load still run.
            UnityInitHelper.init();
        } catch (Exception e) {
            this.onFailedToLoad();
        }
        while (!UnityInitHelper.initialized) {
            Utility.sleepMillis(500);
        }
        onCacheStart();

        DictionaryKeyValue extrasMap = new DictionaryKeyValue();
        extrasMap.put("unity video ad spot", spotId);

        // Set only after initialization, so a failure recorded by the init catch is overwritten
        // and does not stop the load.
        loading = true;
        if(ExtensionManager.adConfig.get("unity_key") == null) {
            UnityVideoAd.log("unity_key not found");
            return false;
        }
        // The same key is required for every spotId.
        if(ExtensionManager.adConfig.get("unityVideo_video") == null) {
            UnityVideoAd.log("unity video spot id not found");
            return false;
        }
        log("Unity video about to cache for " + testDevices);
        // The SDK placement is the testDevices argument, kept for showAd.
        adUnitId = testDevices;
        UnityAds.load(testDevices, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                onCacheSuccess();
                onLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                notifyLoadErrorMessage(UnityVideoAd.this, message);
                logLoadError("onAdFailedToLoad: " + message);
                onFailedToLoad();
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
    public void cancelAd() {
        EventLogger.e("RI_UnityVideoAd_cancelAd_"+spotId);
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isReady() {
        // Sleeps for the configured wait, then reports whether playback has started.
        Utility.sleepMillis(ExtensionManager.adReadyWaitTime);
        return adShown;
    }

    @Override
    public void showAd(String configuration) {
        EventLogger.e("RI_UnityVideoAd_showAd_" + spotId);
        // Cleared before each show so isReady reflects only this attempt.
        adShown = false;
        UnityAds.show(((Activity) ExtensionManager.context), adUnitId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // COMPLETED grants the reward and SKIPPED reports a skip; any other state does
                // neither, and onClosed runs in every case.
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    onRewarded();
                } else if (state == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                    onSkipped();
                }
                onClosed();
            }

            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                // A show failure only sets the load flags; music stays as it was and no dismissal
                // follows.
                onFailedToLoad();
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                onShown();
            }

            @Override
            public void onUnityAdsShowClick(String s) {}
        });

    }

    public void notifyListener() {
        AdManager.notifyAdFinished();
    }

    /**
     * Lifecycle callbacks need no handling for this ad.
     */
    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onResume(Object o) {

    }

    @Override
    public void onDestroy(Object o) {

    }

    @Override
    public void onNewIntent(Object o) {

    }

    /**
     * Unmutes music before dismissal so the game resumes with sound whether or not the video was
     * rewarded.
     */
    public void onClosed() {
        log("unity video ad closed");
        AdManager.unmuteGameMusic(((Context) ExtensionManager.context));
        onDismissed();
    }

    public void onFailedToLoad() {
        EventLogger.e("RI_UnityVideoAd_onAdFailedToLoad1_"+spotId);
        log("unity video ad failed to load");
        loading = false;
        failed = true;
    }

    public void onLoaded() {
        EventLogger.e("RI_UnityVideoAd_onAdLoaded1_"+spotId);
        log("unity video ad loaded");
        loading = false;
        failed = false;
    }

    /**
     * Mutes game music while the video plays and notifies AdManager as playback starts.
     */
    public void onShown() {
        log("unity video ad shown");
        adShown = true;
        AdManager.muteGameMusic(((Context) ExtensionManager.context));
        notifyListener();
    }

    /**
     * Unregisters this ad from lifecycle callbacks; a cancelled ad leaves the AdManager show state
     * alone.
     */
    public void onDismissed() {
        ExtensionManager.lifeCycleListeners.remove(this);
        if (!cancelled) {
            EventLogger.e("RI_UnityVideoAd_returnFromAd_"+spotId);
            AdManager.resetShowState();
        }
    }

    //Life cycle events
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }
}
