// Stand-in: the Audience Network (Facebook) SDK is not in this build, so this ad never fills and the waterfall moves on.
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Audience Network native ad (waterfall stand-in, no fill).
 */
public class FacebookNativeAd extends Ad {
    public static void initialize() {
        Debug.log("FacebookNativeAd: Audience Network (Facebook) SDK not in this build");
    }

    @Override
    public boolean cacheAd(String spot, String adUnitId) {
        onCacheErrorMessage("No fill: Audience Network (Facebook) SDK not in this build");
        return false;
    }

    @Override
    public void showAd(String spot) {
    }

    @Override
    public void cancelAd() {
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
