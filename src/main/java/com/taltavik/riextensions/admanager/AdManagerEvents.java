package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Ad callbacks to the game. The default methods are the names AdManager calls, bridged to the
 * names the game implements.
 */
public interface AdManagerEvents {
    void onAdDownloaded(String spot);

    void onAdDownloadFailed(String spot);

    void onAdClosed();

    /**
     * The game is back after an ad was closed or skipped.
     */
    void onReturnFromAd();

    void onRewardedVideoComplete();

    void onRewardedVideoSkipped();

    void onAdShown();

    void onEventReceived(DictionaryKeyValue data);

    default void onAdDismissed() {
        onReturnFromAd();
    }

    default void onVideoAdShown() {
        onRewardedVideoComplete();
    }

    default void onAdFinished() {
        onAdShown();
    }

    default void onAdDataReceived(DictionaryKeyValue data) {
        onEventReceived(data);
    }

    /**
     * An interstitial skipped by the interval rules; its close comes through onAdClosed and
     * onReturnFromAd as for a shown ad.
     */
    default void onAdSkipped() {
    }
}
