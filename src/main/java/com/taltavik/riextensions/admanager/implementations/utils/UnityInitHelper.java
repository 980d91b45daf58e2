package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Starts Unity Ads once with adConfig "unity_key". initialized turns true when the SDK answers,
 * either way, or at once when there is no key or the call fails, so the loads waiting on it go on.
 */
public class UnityInitHelper {
    public static volatile boolean initialized = false;
    private static boolean started = false;

    public static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        try {
            Object gameId = ExtensionManager.adConfig.get("unity_key");
            if (gameId == null) {
                Debug.log("UnityInitHelper: unity_key not found");
                initialized = true;
                return;
            }
            UnityAds.initialize((Context) ExtensionManager.context, gameId.toString(), false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    Debug.log("UnityInitHelper: initialized");
                    initialized = true;
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    Debug.log("UnityInitHelper: initialization failed " + error + " " + message);
                    initialized = true;
                }
            });
        } catch (Exception e) {
            Debug.logException("UnityInitHelper.init", e);
            initialized = true;
        }
    }
}
