// Stand-in: the AdMob (Google Mobile Ads) SDK is not in this build, so this ad never fills and the waterfall moves on.
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.utilities.Debug;

/**
 * AdMob rewarded video (waterfall stand-in, no fill).
 */
public class AdmobVideoAd extends VideoAd {
    public static void initialize() {
        Debug.log("AdmobVideoAd: AdMob (Google Mobile Ads) SDK not in this build");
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
