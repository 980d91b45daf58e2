// Stand-in: the AdMob (Google Mobile Ads) SDK is not in this build, so this ad never fills and the waterfall moves on.
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.utilities.Debug;

/**
 * AdMob banner (waterfall stand-in, no fill).
 */
public class AdmobBannerAd extends BannerAd {
    public static void initialize() {
        Debug.log("AdmobBannerAd: AdMob (Google Mobile Ads) SDK not in this build");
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
