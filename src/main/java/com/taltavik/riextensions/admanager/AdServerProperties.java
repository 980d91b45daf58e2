package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Storage;

/**
 * One waterfall entry: the network name, its timeout in seconds, its ad unit id, and cacheCount,
 * how many more first-pass tries it gets before it is ignored until every entry is spent. An entry
 * configured with resetCacheCountOnExit false keeps its count in Storage across launches.
 */
public class AdServerProperties {
    public String name;
    public int timeout;
    public String adUnitId;
    public int cacheCount;
    public int defaultCacheCount;
    public boolean isIgnored = false;
    public boolean isUnfilled = false;
    public String identifier;
    private boolean resetCacheCountOnExit = true;

    public AdServerProperties(String name, int timeoutSec, int maxCacheCount, String adUnitId) {
        this.name = name;
        this.timeout = timeoutSec;
        this.cacheCount = maxCacheCount;
        this.defaultCacheCount = maxCacheCount;
        this.adUnitId = adUnitId;
        this.identifier = name;
    }

    public void configure(String spot, boolean resetCacheCountOnExit) {
        this.identifier = name + "_" + spot;
        this.resetCacheCountOnExit = resetCacheCountOnExit;
        if (!resetCacheCountOnExit) {
            cacheCount = Integer.parseInt(Storage.getValue(getStorageKey(), "" + defaultCacheCount));
        }
    }

    public void onCacheCountDecreased() {
        saveCacheCount();
    }

    public void onCacheCountReset() {
        saveCacheCount();
    }

    private void saveCacheCount() {
        if (!resetCacheCountOnExit) {
            Storage.saveValue(getStorageKey(), "" + cacheCount);
        }
    }

    private String getStorageKey() {
        return "AdCacheCount_" + identifier;
    }
}
