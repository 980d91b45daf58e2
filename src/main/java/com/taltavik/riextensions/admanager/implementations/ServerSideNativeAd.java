package com.taltavik.riextensions.admanager.implementations;

/**
 * The ad server's native ad: downloaded like ServersideAd for a "nativeAd" spot and held in the
 * cache (AdManager.showAd never displays native spots).
 */
public class ServerSideNativeAd extends ServersideAd {
}
