package com.taltavik.riextensions.admanager;

/**
 * Carries one download's ad from its thread to fetchAdWithTimeout, which polls isComplete.
 */
public class Wrapp {
    public volatile Ad ad;
    public volatile boolean isComplete = false;
}
