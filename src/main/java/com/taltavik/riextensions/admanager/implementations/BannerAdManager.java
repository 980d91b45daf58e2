package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Keeps the banner now on screen; banners stay in AdManager's cache and are shown again from there.
 */
public class BannerAdManager {
    public static BannerAd shownBanner;

    public static void onBannerAdShown(BannerAd bannerAd) {
        Debug.log("BannerAdManager: showing " + bannerAd.getClass().getSimpleName());
        shownBanner = bannerAd;
    }
}
