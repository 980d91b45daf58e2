package com.taltavik.riextensions.admanager;

/**
 * A rewarded video ad; its network reports completion through AdManager.onVideoAdShown and a skip
 * through AdManager.onVideoAdSkipped.
 */
public abstract class VideoAd extends Ad {
}
