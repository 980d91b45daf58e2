// Stand-in: the AdMob (Google Mobile Ads) SDK is not in this build, so this ad never fills and the waterfall moves on.
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.utilities.Debug;

/**
 * AdMob native ad (waterfall stand-in, no fill).
 */
public class AdmobNativeAd extends Ad {
    public static void initialize() {
        Debug.log("AdmobNativeAd: AdMob (Google Mobile Ads) SDK not in this build");
    }

    @Override
    public boolean cacheAd(String spot, String adUnitId) {
        onCacheErrorMessage("No fill: AdMob (Google Mobile Ads) SDK not in this build");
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
