// Stand-in: the Google Mobile Ads (AdMob) SDK is not in this build, so there is nothing to start.
package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Starts the AdMob SDK (stand-in: only logs).
 */
public class AdmobInitHelper {
    public static void initialize() {
        Debug.log("AdmobInitHelper: AdMob SDK not in this build");
    }
}
