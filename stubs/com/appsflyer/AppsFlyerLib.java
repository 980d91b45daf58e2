// Stand-in for the AppsFlyer SDK's AppsFlyerLib (no attribution service here): start() reports conversion data failure; events are only logged locally.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        if (conversionListener != null) {
            // Called at once inside start(), on the caller's thread, not after a server reply.
            conversionListener.onConversionDataFail("AppsFlyer attribution service is not available (dev key " + devKey + ")");
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "logEvent " + eventName + " " + eventValues);
    }
}
