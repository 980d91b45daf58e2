package com.taltavik.newgameproject.menu;

/**
 * Outcome of a rewarded video requested through Game.showRewardedVideoWithListener. Every callback
 * defaults to doing nothing, so a listener overrides only what it needs.
 */
public interface AdEventListener {
    /** The video was watched to the end (or the platform grants rewards without ads). */
    default void onRewardSuccess() {
    }

    /** No video could be shown because none was downloaded. */
    default void onNoVideoAvailable() {
    }

    /** No video could be shown because there is no connection; treated as "no video" by default. */
    default void onNoInternet() {
        onNoVideoAvailable();
    }
}
