// Stand-in for Unity Ads' UnityAds (no ad service here): initialize completes, load fills the placement, and show
// plays a loaded placement at once: it reports it started and completed (which closes it), then it must be loaded again.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class UnityAds {
    private static boolean initialized;
    private static final List<String> loaded = new ArrayList<>();

    private UnityAds() {
    }

    /**
     * The game id and test mode are ignored, and the listener is told of completion before this
     * returns, never of failure; the Unity Ads SDK initializes in the background and reports
     * later.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener initializationListener) {
        initialized = true;
        if (initializationListener != null) {
            initializationListener.onInitializationComplete();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (!initialized) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
            return;
        }
        synchronized (loaded) {
            loaded.add(placementId);
        }
        listener.onUnityAdsAdLoaded(placementId);
    }

    /**
     * The activity is ignored and nothing is shown: a loaded placement reports start and then
     * COMPLETED at once, never a click or SKIPPED, unlike Unity Ads, which plays the ad on screen.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener showListener) {
        boolean ready;
        synchronized (loaded) {
            ready = loaded.remove(placementId);
        }
        if (!ready) {
            showListener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready to be shown");
            return;
        }
        showListener.onUnityAdsShowStart(placementId);
        showListener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR,
        INVALID_ARGUMENT,
        AD_BLOCKER_DETECTED
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INTERNAL_ERROR,
        INVALID_ARGUMENT,
        NO_FILL,
        TIMEOUT
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY,
        VIDEO_PLAYER_ERROR,
        INVALID_ARGUMENT,
        NO_CONNECTION,
        ALREADY_SHOWING,
        INTERNAL_ERROR,
        TIMEOUT
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }
}
