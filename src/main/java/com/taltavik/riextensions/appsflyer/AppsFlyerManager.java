/*
 * Sets up install attribution through the AppsFlyer SDK and turns its callbacks into an analytics
 * event and a saved campaign string. start2 rebuilds the singleton and runs initialize off the
 * main thread. initialize checks isEnabled, which reads the dev key and remote config and also
 * loads event filters, then registers a conversion listener and calls startTracking, which records
 * startTime for every response delay. Each listener callback and the disabled path end in
 * signalAttributionDone, which marks attribution received, requests the install referrer once and
 * notifies a thread blocked in waitForAttribution. Both of those methods synchronize on the
 * singleton, so waiters and callbacks share one monitor.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager
{
    /**
     * Singleton reference; start2 sets it to null so getInstance builds a fresh object with every
     * flag reset.
     */
    public static AppsFlyerManager instance;
    public boolean initialized = false;
    /**
     * Set only by signalAttributionDone; hasAttribution reads it so waitForAttribution can skip
     * waiting.
     */
    public boolean attributionReceived = false;
    /**
     * Set by startTracking just before the SDK starts; callbacks and logAttributionEvent subtract
     * it from the current time to get a delay in milliseconds, e.g. started at 10000 and called
     * back at 11500 gives 1500.
     */
    public long startTime = 0;

    public String attribution =  null;
    public String campaign;

    /**
     * Guards requestInstallReferrer so the referrer fetch runs at most once per instance, even
     * though several callbacks can signal done.
     */
    public boolean referrerRequested = false;

    /**
     * AppsFlyerAnalytics.init runs on the calling thread, but initialize always runs off the main
     * thread: directly on a worker thread, otherwise on a new thread. Only exceptions thrown on
     * the calling thread reach this catch; initialize reports its own failures.
     */
    public static void start2()
    {
        try {
            instance = null;

            AppsFlyerAnalytics.init();

            if (!Utility.isMainThread())
            {
                Log.d("AppsFlyerManager", "Called on normal Thread ");
                getInstance().initialize();
            }
            else
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        Log.d("AppsFlyerManager", "Called on Main Thread ");
                        getInstance().initialize();
                    }
                }).start();
            }
        }
        catch (Exception e)
        {
            InitTracker.onModuleInitFailed("AppsFlyer");
            e.printStackTrace();
        }

    }

    //public APIs
    synchronized public void waitForAttribution()
    {
        // Blocks a worker thread until signalAttributionDone notifies or the configured timeout in
        // milliseconds passes; a timeout of 0 makes wait block until notified. It returns at once
        // on the main thread or when attribution is already known from this run or from a value
        // saved earlier. Interruption and other exceptions are swallowed, so the caller just
        // continues.
        if(!Utility.isMainThread() && !hasAttribution())
        {
            try {
                Log.d("AppsFlyerManager", "waitForAttribution Timeout  - "+AppInitializeConfig.getInstance().getAttributionTimeout());

                wait(AppInitializeConfig.getInstance().getAttributionTimeout());
            } catch (Exception e) {

            }
        }
    }

    public String getAttribution()
    {
        return attribution;
    }
    /**
     * Stores the value on the singleton, creating it if needed, and returns what was stored.
     */
    public static String setCampaign(String campaign)
    {
        getInstance().campaign = campaign;
        return getInstance().campaign;
    }

    /**
     * Lazily creates the singleton on first use.
     */
    public static AppsFlyerManager getInstance()
    {
        if (instance == null) {
            instance = new AppsFlyerManager();
        }
        return instance;
    }

    public final void initialize()
    {
        Log.d("AppsFlyerManager", "AppsFlyer initialize ");
        try {

            // When disabled, the module still counts as initialized and attribution is signalled
            // done, so a waiter returns at once instead of sitting out the timeout, and the
            // install referrer is still requested.
            boolean enable = isEnabled();
            if (!enable) {
                InitTracker.onModuleInitSuccess("AppsFlyer");
                signalAttributionDone();
                return;
            }

            Log.d("AppsFlyerManager", "AppsFlyer is Enabled ");

            // isEnabled has already rejected the "default" placeholder key before this line is
            // reached.
            String lAppsFlyerKey = ((Context) ExtensionManager.context).getString(R.string.appsflyer_dev_key);

            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener()
            {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData)
                {
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataSuccess() " + (System.currentTimeMillis() - startTime));
                        String campaign = null;
                        DictionaryKeyValue attributionMap=new DictionaryKeyValue();

                        // Only a present, non-organic af_status builds a campaign; organic or
                        // missing status skips straight to success without saving or logging an
                        // attribution event.
                        Object dataMode = conversionData.get("af_status");
                        if(dataMode != null && !dataMode.toString().equalsIgnoreCase("Organic"))
                        {


                            Set<String> keySet = conversionData.keySet();
                            for(String key : keySet) {
                                // Only these three keys enter the campaign string and the map;
                                // other keys are just logged. Keys {media_source=x, campaign=y},
                                // in that iteration order, give "media_source=x,campaign=y", so
                                // the order follows the SDK map's key set.
                                switch (key)
                                {
                                    case "campaign":
                                    case "campaign_id":
                                    case "media_source":
                                        if(campaign == null)
                                        {
                                            campaign = key + "=" + conversionData.get(key);
                                        }
                                        else
                                        {
                                            campaign = campaign + "," + key + "=" + conversionData.get(key);
                                        }

                                        attributionMap.put(key,conversionData.get(key));
                                        break;
                                }
                                Log.d("AppsFlyerManager", "attribute: " + key + " = " + conversionData.get(key));
                            }

                            // If none of the three keys is present, campaign stays null; the event
                            // then reports null_attribution and null is passed to Storage.save.
                            setCampaign(campaign);
                            reportAttribution(0, campaign,attributionMap);
                            Storage.save("afly_ri_campaign_attribution", campaign);

                        }
                        InitTracker.onModuleInitSuccess("AppsFlyer");


                    }
                    catch(Exception e)
                    {
                        InitTracker.onModuleInitFailed("AppsFlyer");
                    }
                    finally {
                        // The finally block wakes waiters even when handling the data throws.
                        signalAttributionDone();
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage)
                {
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataFail() " + (System.currentTimeMillis() - startTime));
                        Log.d("AppsFlyerManager", "error getting conversion data: " + errorMessage);
                        // Flag 1 selects the failure event name with null_attribution.
                        reportAttribution(1, null,null);
                        InitTracker.onModuleInitSuccess("AppsFlyer");
                    }
                    catch (Exception e)
                    {
                        InitTracker.onModuleInitFailed("AppsFlyer");
                    }
                    finally {
                        signalAttributionDone();
                    }
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map)
                {
                    try
                    {
                        Log.d("AppsFlyerManager", "onAppOpenAttribution() " + (System.currentTimeMillis() - startTime));
                        // Unlike conversion data, every key goes into the campaign string and map,
                        // with no organic check, no setCampaign and no InitTracker report; errors
                        // are swallowed but waiters are still signalled.
                        String campaign = null;
                        DictionaryKeyValue attributionMap=new DictionaryKeyValue();
                        Set<String> keySet = map.keySet();
                        for(String key : keySet )
                        {
                            if(campaign == null)
                            {
                                campaign = key  + "=" + map.get(key);
                            }
                            else
                            {
                                campaign = campaign + "," + key  + "=" + map.get(key);
                            }
                            attributionMap.put(key,map.get(key));
                            Log.d("AppsFlyerManager", "attribute: " + key + " = " + map.get(key));
                        }
                        reportAttribution(0, campaign,attributionMap);
                        Storage.save("afly_ri_campaign_attribution", campaign);

                    }
                    catch (Exception e)
                    {
                    }
                    finally {
                        signalAttributionDone();
                    }
                }

                @Override
                public void onAttributionFailure(String s)
                {
                    try
                    {
                        Log.d("AppsFlyerManager", "onAttributionFailure() "+ (System.currentTimeMillis() - startTime));
                        Log.d("AppsFlyerManager", "error onAttributionFailure : " + s);
                        // Logs a failure event only; InitTracker is not updated on this path.
                        reportAttribution(1,  null,null);

                    }
                    catch (Exception e)
                    {
                    }
                    finally {
                        signalAttributionDone();
                    }
                }
            };

            // Registers the listener; callbacks can only follow the start call made in
            // startTracking.
            AppsFlyerLib.getInstance().init(lAppsFlyerKey, conversionDataListener, (Context) ExtensionManager.context);
            // Must be set before startTracking, which does nothing while initialized is false.
            initialized = true;

            startTracking();


        } catch (Exception e)
        {
            // On this path signalAttributionDone is not called, so a waiter returns only when its
            // timeout ends.
            InitTracker.onModuleInitFailed("AppsFlyer");
        }
    }

    /**
     * Picks the event name from flag (0 is success, anything else failure), sets attribution to
     * the campaign or "null_attribution", merges the individual keys only when a campaign exists,
     * and adds responseDelay since startTime. Example: flag 0, campaign "campaign=y", map
     * {campaign=y}, 1500 ms after start gives aflyer_attribution_success with
     * attribution="campaign=y", campaign=y, responseDelay=1500.
     */
    public final void logAttributionEvent(int flag , String campaign, DictionaryKeyValue attributionMap )
    {
        Log.d("AppsFlyerManager", "Logging Attribution Event");

        long timeTaken = System.currentTimeMillis() - startTime;
        DictionaryKeyValue eventParams = new DictionaryKeyValue();
        String eventName;
        switch (flag) {
            case 0:
                eventName = "aflyer_attribution_success";
                break;
            default:
                eventName = "aflyer_attribution_failed";
                break;
        }

        if (campaign == null) {
            eventParams.put("attribution", "null_attribution");

        } else {
            eventParams.put("attribution", campaign);
            // putAll runs after attribution is set, so a map key named "attribution" would replace
            // the joined campaign string.
            eventParams.putAll(attributionMap);


        }

        eventParams.put("responseDelay", timeTaken);
        AnalyticsManager.logEvent(eventName, eventParams, false);
    }

    /**
     * Forwards unchanged to logAttributionEvent.
     */
    private void reportAttribution(int attributionFailed, String attribution,DictionaryKeyValue attributionMdp)
    {
        logAttributionEvent(attributionFailed,attribution,attributionMdp);
    }

    /**
     * Returns true only when the dev key resource is not "default" (any case) and remote config
     * holds a non-null enableAppflyer that is true; a missing flag or config gives false. Each
     * call also adds the included and excluded event names to AppsFlyerAnalytics, even when the
     * flag is false. Any exception, such as a non-boolean flag, returns false, and filters added
     * before it stay added.
     */
    public final boolean isEnabled()
    {
        try
        {

            String lAppsFlyerKey = ((Context) ExtensionManager.context).getString(R.string.appsflyer_dev_key);
            if(lAppsFlyerKey.equalsIgnoreCase("default"))
            {
                Log.d("AppsFlyerManager", "No dev key ");
                return false;
            }

            JSONObject lJsonConfigObject = AppInitializeConfig.getInstance().getConfig();
            boolean lFlag = false;
            if(lJsonConfigObject != null) {
                if (lJsonConfigObject.has("enableAppflyer") && !lJsonConfigObject.isNull("enableAppflyer")) {
                    Log.d("AppsFlyerManager", "Enable Appflyer ");

                    lFlag = lJsonConfigObject.getBoolean("enableAppflyer");

                    Log.d("AppsFlyerManager", "Flag status " + lFlag);
                }

                if (lJsonConfigObject.has("event_filter") && !lJsonConfigObject.isNull("event_filter")) {
                    JSONObject filterObject = lJsonConfigObject.getJSONObject("event_filter");

                    if (filterObject.has("includedEvents") && !filterObject.isNull("includedEvents")) {

                        JSONArray includeEvents = filterObject.getJSONArray("includedEvents");
                        for (int i = 0; i < includeEvents.length(); i++) {
                            AppsFlyerAnalytics.addIncludedEvent(includeEvents.getString(i));
                        }
                    }

                    if (filterObject.has("excludedEvents") && !filterObject.isNull("excludedEvents")) {

                        JSONArray excludedEvents = filterObject.getJSONArray("excludedEvents");
                        for (int i = 0; i < excludedEvents.length(); i++) {
                            AppsFlyerAnalytics.addExcludedEvent(excludedEvents.getString(i));
                        }
                    }
                }
            }
            return lFlag;
        }
        catch (Exception e)
        {
            Log.d("AppsFlyerManager", "isEnabled Exception ");
            return false;
        }
    }


     public boolean isInitialized() {

        return initialized;
    }

    public boolean hasAttribution() {

        // Attribution counts as present if signalled in this run or if any value is stored under
        // the campaign key that the callbacks save to; "DONT_CARE" is the default meaning nothing
        // is stored.
        return (attributionReceived || !Utility.getStoredValue("afly_ri_campaign_attribution","DONT_CARE").equals("DONT_CARE") );


    }

     /**
      * Must hold the monitor for notify to be legal; notify wakes only one waiting thread.
      * Repeated calls from several callbacks are harmless because the referrer request is guarded.
      */
     public synchronized void signalAttributionDone() {
        this.attributionReceived = true;

        //Request installReferrer
        requestInstallReferrer();

        notify();
    }

    public void startTracking() {

        if(initialized) {
            // Taken just before the SDK start call, so response delays are measured from tracking
            // start.
            startTime = System.currentTimeMillis();
            AppsFlyerLib.getInstance().start((Context) ExtensionManager.context);
            Log.d("AppsFlyerManager", "Start Tracking ");
        }
    }

    public final void requestInstallReferrer()
    {
        if(referrerRequested == false)
        {
            referrerRequested = true;
            InstallReferrerUtility.fetchReferrer();
        }
    }
}
