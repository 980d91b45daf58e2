package com.taltavik.riextensions.admanager;

/**
 * A banner ad: it stays in the cache after it is shown and is shown again from there.
 */
public abstract class BannerAd extends Ad {
}
