package com.taltavik.riextensions.admanager;

/**
 * One ad from one network. AdManager creates it through the no-argument constructor, fills it with
 * cacheAd and later shows it once (banners may be shown again). The onCache* hooks record how long
 * the load took and why it failed, for the analytics events.
 */
public abstract class Ad {
    private long cacheStartTime = 0;
    private long cacheEndTime = 0;
    private int reasonCode = 0;
    private String reasonMessage = "";

    /**
     * Loads the ad for the spot, blocking; true once it can be shown.
     */
    public abstract boolean cacheAd(String spot, String adUnitId) throws Exception;

    public abstract void showAd(String spot);

    public abstract void cancelAd();

    public abstract boolean isReady();

    public void show(String spot) {
        showAd(spot);
    }

    public void cancel() {
        cancelAd();
    }

    /**
     * Asked on a side thread right after show; implementations that need time to report their
     * display wait inside isReady.
     */
    public boolean isShown() {
        return isReady();
    }

    public void onCacheStart() {
        cacheStartTime = System.currentTimeMillis();
    }

    public void onCacheSuccess() {
        cacheEndTime = System.currentTimeMillis();
    }

    public void onCacheError(int code) {
        reasonCode = code;
    }

    public void onCacheErrorMessage(String msg) {
        reasonMessage = msg;
    }

    public float getCacheTimeInSeconds() {
        return (cacheEndTime - cacheStartTime) / 1000f;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getReasonMessage() {
        return reasonMessage;
    }
}
