// Stand-in for Unity Ads' MetaData: key/value settings (e.g. "gdpr.consent") that commit() hands to the SDK.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public synchronized boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public synchronized void commit() {
        synchronized (committed) {
            committed.putAll(values);
        }
    }
}
