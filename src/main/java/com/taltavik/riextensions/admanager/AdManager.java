/*
 * Coordinates downloading and showing ads from several networks for named spots, keeping all of
 * its state in static fields. Server feedback, or built-in defaults, gives each spot an ordered
 * waterfall of network properties. A download walks that waterfall and creates the registered
 * implementation class for each network until one caches an ad within its timeout. The shared
 * cache maps a spot to an empty String while its download runs and to the Ad once it succeeds, and
 * requests, shows and waits all check that entry. The maps come from resetAdState and the pools
 * from initExecutors, and download threads wait until initAdManager sets initialized.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobBannerAd;
import com.taltavik.riextensions.admanager.implementations.AdmobNativeAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.BannerAdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookNativeAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideNativeAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.metadata.MetaData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager
{
    /**
     * adCache holds, per spot, either an empty String marker for a running download or the cached
     * Ad. spotWaterfalls maps interstitial spot names to AdServerProperties arrays.
     * adImplementationClasses maps the network names used in waterfalls to Ad classes.
     * resetAdState replaces all three maps and clearAllAds empties them.
     */
    public static DictionaryKeyValue adCache, spotWaterfalls, adImplementationClasses;
    /**
     * Download and queue threads poll this once a second before they touch the cache, and volatile
     * lets them see the write made by initAdManager. It is set even when the waterfall fetch
     * fails, so waiting requests still go ahead.
     */
    public static volatile boolean initialized = false;
    /**
     * interstitialAdsDisabled mirrors the persisted DisableAdsRIExtension value and blocks both
     * non-video requests and interstitial shows. personalizedAdsAllowed is written by
     * setGdprConsent and decides whether the Facebook classes are registered.
     */
    public static boolean interstitialAdsDisabled = false, personalizedAdsAllowed = true;

    /**
     * Epoch milliseconds of the last interstitial or video that was shown or reset. The starting
     * value of 0 lets the first minIntervalSeconds check pass, because the gap is then the whole
     * epoch time.
     */
    public static long lastFullscreenAdTime = 0;

    /**
     * showAd sets this before each show. resetShowState refreshes lastFullscreenAdTime only for
     * interstitialAd and video, which is why skipped shows switch the type to others first.
     */
    public static AdType currentAdType;

    /**
     * Minimum seconds between fullscreen ads. With 60, a show requested 45 seconds after the last
     * one is skipped.
     */
    public static int minIntervalSeconds = 60;
    /**
     * Seconds after ExtensionManager.appStartTime before any interstitial may show. With 30, a
     * show requested 20 seconds after start is skipped.
     */
    public static int firstAdIntervalSeconds = 0;
    /**
     * While a state is showing, fetchAdWithTimeout holds back new downloads: native spots wait on
     * nativeAdState and all other spots on currentAdState.
     */
    public static AdStates currentAdState;
    public static AdStates nativeAdState;
    public static AdManagerEvents eventsListener = null;
    /**
     * initExecutors creates these pools and shutdownExecutors tears them down. Analytics events
     * run on 3 threads and listener callbacks on 2. Downloads are gated by downloadExecutor and
     * then run one at a time on singleDownloadExecutor.
     */
    public static ExecutorService  analyticsExecutor;
    public static ExecutorService  callbackExecutor;
    public static ExecutorService  singleDownloadExecutor;
    public static ExecutorService  downloadExecutor;

    public enum AdStates
    {
        showing,
        notshowing
    }

    public enum AdType
    {
        interstitialAd,
        video,
        others
    }

    /**
     * Each array is shared by every video, native or banner spot. Their per-network counters and
     * flags therefore carry over between those spots and between calls.
     */
    public static AdServerProperties[] videoAdProperties;
    public static AdServerProperties[] nativeAdProperties;
    public static AdServerProperties[] bannerAdProperties;

    /**
     * Sets the listener that AdManager reports ad events to.
     *
     * @param eventsListener Instance of AdManagerEvents that will be used by AdManager to communicate.
     */
    public static void addEventsListener( AdManagerEvents eventsListener ){
        AdManager.eventsListener = eventsListener;
    }

    public static void setEventsListener( AdManagerEvents eventsListener ){ addEventsListener(eventsListener); }

    /**
     * Only an Ad entry counts as cached; an empty String marker or a missing entry both give
     * false.
     */
    public static boolean isAdCached( String spot){return adCache.get(spot) != null && adCache.get(spot) instanceof Ad;
    }

    /**
     * In progress means the entry is the String marker that the queue methods put in before
     * downloading, which downloadAd later replaces or removes.
     */
    public static boolean isDownloadInProgress( String spot){return adCache.get(spot) != null && adCache.get(spot) instanceof String;
    }

    public static boolean isAdLoaded( String spot){ return isAdCached(spot); }

    public static boolean isAdLoading( String spot){ return isDownloadInProgress(spot); }

    public static void loadAd( String spot){ requestAd(spot); }

    /**
     * Reports a close to the listener asynchronously, without changing show state or the cache.
     */
    public static void closeAd(){
        notifyAdClosedAsync();
    }

    public static void closePromoAd(){
        // Setting the native state to not showing lets native downloads held in fetchAdWithTimeout
        // continue.
        PromoAdView.instance.close();
        nativeAdState = AdStates.notshowing;
    }

    public static void showAdNow( final String spot){
        showAdOnUiThread(spot);
    }

    public static void displayAdNow( final String spot){
        displayAd(spot);
    }

    public static void requestAdDownload( final String spot){
        downloadAdOneAtATime(spot);
    }

    /**
     * Runs the waiting and claiming on downloadExecutor, then hands the download itself to
     * singleDownloadExecutor. Downloads from this path therefore run one after another, while the
     * caller returns at once.
     */
    public static void downloadAdOneAtATime( final String spot){
        logAdManager("downloadOneAdAtATime " + spot);
        downloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                logAdManagerMessage("downloadAdExecutorService start "+spot);

                if(!initialized){
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                // Blocks one of the three pool threads until initAdManager finishes; further
                // requests queue behind those that are waiting.
                while(!initialized){
                    Utility.sleepMillis( 1000 );
                }
                if(isAdCached(spot)){
                    return;
                }
                if(isDownloadInProgress(spot)){
                    return;
                }
                // A video spot waits until neither video1 nor video2 holds a marker or a cached
                // ad. A second video download therefore starts only after the other spot's ad is
                // shown through displayAd or its download fails.
                if(spot.startsWith("video")){
                    while(isDownloadInProgress("video1")  || isAdCached("video1")
                            || isDownloadInProgress("video2") || isAdCached("video2"))
                    {
                        Utility.sleepMillis( 1000 );
                    }
                }
                try {
                    // The checks are repeated under the class lock because another thread may have
                    // claimed the spot since the unlocked checks. Putting the marker in while
                    // holding the lock lets only one thread own the download.
                    synchronized (AdManager.class) {
                        if(isAdCached(spot) || isDownloadInProgress(spot)){
                            return;
                        }
                        getAdCache().put( spot, "" );
                    }
                    // The spot stays marked while the task waits in the single-thread queue, so
                    // repeated requests return early instead of queueing again.
                    getSingleDownloadExecutor().submit( new Runnable()
                    {
                        public void run()
                        {
                            logAdManagerMessage("downloadAdSingleThreadExecutorService start "+spot);

                            startAdDownload(spot);

                            logAdManagerMessage("downloadAdSingleThreadExecutorService end   "+spot);

                        }
                    } );
                }catch (Exception e){
                    // Removing the marker on failure lets the spot be requested again instead of
                    // looking in progress forever.
                    if(getAdCache().get(spot) != null)
                        getAdCache().remove(spot);
                    Debug.logException("AdManager->downloadAd:"+spot,e);
                    Utility.logError("AdManager->downloadAd"+spot,e);
                }

                logAdManagerMessage("downloadAdExecutorService end "+spot);

            }
        });

    }

    /**
     * Starts a new thread for each request. After init it either defers to the queued path, when
     * the config asks for it, or claims the spot and downloads on this same thread, so downloads
     * for different spots can overlap.
     */
    public static void queueAdDownload( final String spot)
    {
        new Thread(){
            public void run(){
                if(!initialized){
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                while(!initialized){
                    Utility.sleepMillis( 1000 );
                }

                if(AppInitializeConfig.getInstance().downloadAdsOneAtATime){

                    // requestAdDownload repeats the cache checks itself, so returning here is
                    // enough.
                    requestAdDownload(spot);
                    return;
                }
                if(isAdCached(spot)){
                    return;
                }
                if(isDownloadInProgress(spot)){
                    return;
                }

                // Same video gating as in downloadAdOneAtATime, polled once a second.
                if(spot.startsWith("video")){
                    while(isDownloadInProgress("video1")||isAdCached("video1")||isDownloadInProgress("video2")||isAdCached("video2")) {
                        Utility.sleepMillis( 1000 );
                    }
                }

                try {
                    // Both download paths lock AdManager.class, so they cannot both claim the same
                    // spot.
                    synchronized (AdManager.class) {
                        if(isAdCached(spot) || isDownloadInProgress(spot)){
                            return;
                        }
                        getAdCache().put(spot, "");
                    }
                    // Runs synchronously on this thread; downloadAd replaces or removes the marker
                    // itself.
                    startAdDownload(spot);
                }catch (Exception e){
                    if(getAdCache().get(spot) != null)
                        getAdCache().remove(spot);
                    Debug.logException("AdManager->downloadAd:"+spot,e);
                    Utility.logError("AdManager->downloadAd"+spot,e);
                }
            }
        }.start();

    }

    /**
     * Turns ExtensionManager.serverFeedback into waterfalls. The ads array fills spotWaterfalls
     * per spot, and the optional videoAds, nativeAds and bannerAds entries rebuild the shared
     * arrays. A missing ads array or an unparsable timeout throws, which initAdManager records as
     * an init failure while still marking init as done.
     */
    public static void fetchWaterfallFromServer() throws Exception {
        Debug.log(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager","Getting WaterFall from server");
        // Getting ad orders
        JSONObject orders = ExtensionManager.serverFeedback;
        // Without feedback no waterfalls are built and the failure is logged together with network
        // state. The method returns normally, so init is still reported as a success.
        if(orders == null){ // No ad orders available
            Debug.log("Failed to get ad orders from server");
            try {
                DictionaryKeyValue event_data = new DictionaryKeyValue();
                event_data.put("isInternetConnected", Utility.isNetworkAvailable());
                AnalyticsManager.logEvent("serverFeedbackFailed", event_data, false);
            }catch (Exception e){}
            return;
        }
        // Making a dictionary of spots and their ad waterfalls
        JSONArray spotOrders = orders.getJSONArray("ads");

        // Last given values carry over to the following entries
        int maxCacheCount=999;
        String adUnitID = null;

        // Example: the entries {name a, maxCacheCount 2, adUnitId X} and then {name b} give b a
        // count of 2 and unit X. The values also run on into later spots and into the video,
        // native and banner lists.
        for (int i = 0; i < spotOrders.length(); i++) {
            JSONObject spotObject = spotOrders.getJSONObject(i);
            String spot = spotObject.getString("spot");
            JSONArray order = spotObject.getJSONArray("order");
            AdServerProperties[] adServerPropertiesArray = new AdServerProperties[order.length()];
            for (int j = 0; j < order.length(); j++) {
                String adServerName = order.getJSONObject(j).getString("name");
                // timeout is read as a string and parsed, so a value that is not an integer aborts
                // the whole fetch.
                int timeOutSeconds = Integer.parseInt(order.getJSONObject(j).getString("timeout"));
                if(order.getJSONObject(j).has("maxCacheCount"))
                    maxCacheCount = Integer.parseInt(order.getJSONObject(j).getString("maxCacheCount"));
                if(order.getJSONObject(j).has("adUnitId"))
                    adUnitID = order.getJSONObject(j).getString("adUnitId");

                // This flag does not carry over like the two values above; each entry defaults to
                // true.
                Boolean resetCacheCountOnExit = true;
                if(order.getJSONObject(j).has("resetCacheCountOnExit")){
                    resetCacheCountOnExit = Boolean.parseBoolean(order.getJSONObject(j).getString("resetCacheCountOnExit"));
                }

                AdServerProperties serverProperties = new AdServerProperties(adServerName, timeOutSeconds, maxCacheCount, adUnitID);
                // Interstitial entries are configured with their spot name, while the video,
                // native and banner lists below pass an empty spot.
                serverProperties.configure(spot, resetCacheCountOnExit);

                adServerPropertiesArray[j] = serverProperties;
            }
            spotWaterfalls.put(spot, adServerPropertiesArray);
        }

        //Getting video waterfall

        if(orders.has("videoAds")){

            JSONArray videoOrder = orders.getJSONArray("videoAds");

            // A present videoAds key replaces the array outright; without the key, the previous
            // array is kept.
            videoAdProperties = new AdServerProperties[videoOrder.length()];
            for (int i = 0; i < videoOrder.length(); i++) {
                String adServerName = videoOrder.getJSONObject(i).getString("name");
                int timeOutSeconds = Integer.parseInt(videoOrder.getJSONObject(i).getString("timeout"));
                if(videoOrder.getJSONObject(i).has("maxCacheCount"))
                    maxCacheCount = Integer.parseInt(videoOrder.getJSONObject(i).getString("maxCacheCount"));
                if(videoOrder.getJSONObject(i).has("adUnitId"))
                    adUnitID = videoOrder.getJSONObject(i).getString("adUnitId");

                Boolean resetCacheCountOnExit = true;
                if(videoOrder.getJSONObject(i).has("resetCacheCountOnExit")){
                    resetCacheCountOnExit = Boolean.parseBoolean(videoOrder.getJSONObject(i).getString("resetCacheCountOnExit"));
                }

                AdServerProperties serverProperties = new AdServerProperties(adServerName, timeOutSeconds, maxCacheCount, adUnitID);
                serverProperties.configure("", resetCacheCountOnExit);

                videoAdProperties[i] = serverProperties;
            }
        }


        //Getting native waterfall Order
        if(orders.has("nativeAds")){

            JSONArray videoOrder = orders.getJSONArray("nativeAds");

            // Same parse as for videoAds, reading the nativeAds key instead.
            nativeAdProperties = new AdServerProperties[videoOrder.length()];
            for (int i = 0; i < videoOrder.length(); i++) {
                String adServerName = videoOrder.getJSONObject(i).getString("name");
                int timeOutSeconds = Integer.parseInt(videoOrder.getJSONObject(i).getString("timeout"));
                if(videoOrder.getJSONObject(i).has("maxCacheCount"))
                    maxCacheCount = Integer.parseInt(videoOrder.getJSONObject(i).getString("maxCacheCount"));
                if(videoOrder.getJSONObject(i).has("adUnitId"))
                    adUnitID = videoOrder.getJSONObject(i).getString("adUnitId");

                Boolean resetCacheCountOnExit = true;
                if(videoOrder.getJSONObject(i).has("resetCacheCountOnExit")){
                    resetCacheCountOnExit = Boolean.parseBoolean(videoOrder.getJSONObject(i).getString("resetCacheCountOnExit"));
                }

                AdServerProperties serverProperties = new AdServerProperties(adServerName, timeOutSeconds, maxCacheCount, adUnitID);
                serverProperties.configure("", resetCacheCountOnExit);

                nativeAdProperties[i] = serverProperties;
            }
        }

        //Getting Banner Ad Order
        parseBannerAdOrder(maxCacheCount, adUnitID, orders);

    }

    /**
     * Receives the count and unit id carried over from the earlier lists; changes to these
     * parameters stay local to this call. Unlike the other lists, bannerAds is an object whose
     * order array holds the entries.
     */
    public static void parseBannerAdOrder(int maxCacheCount, String adUnitID, JSONObject orders) throws JSONException {
        if(orders.has("bannerAds")){

            JSONArray videoOrder = orders.getJSONObject("bannerAds").getJSONArray("order");

            bannerAdProperties = new AdServerProperties[videoOrder.length()];
            for (int i = 0; i < videoOrder.length(); i++) {
                String adServerName = videoOrder.getJSONObject(i).getString("name");
                int timeOutSeconds = Integer.parseInt(videoOrder.getJSONObject(i).getString("timeout"));
                if(videoOrder.getJSONObject(i).has("maxCacheCount"))
                    maxCacheCount = Integer.parseInt(videoOrder.getJSONObject(i).getString("maxCacheCount"));
                if(videoOrder.getJSONObject(i).has("adUnitId"))
                    adUnitID = videoOrder.getJSONObject(i).getString("adUnitId");

                Boolean resetCacheCountOnExit = true;
                if(videoOrder.getJSONObject(i).has("resetCacheCountOnExit")){
                    resetCacheCountOnExit = Boolean.parseBoolean(videoOrder.getJSONObject(i).getString("resetCacheCountOnExit"));
                }

                AdServerProperties serverProperties = new AdServerProperties(adServerName, timeOutSeconds, maxCacheCount, adUnitID);
                serverProperties.configure("", resetCacheCountOnExit);

                bannerAdProperties[i] = serverProperties;
            }
        }
    }

    /**
     * Builds fixed waterfalls from ExtensionManager.extensionProperties instead of server
     * feedback, and restores the persisted interstitial switch. On API 21 and above, start and
     * middle get a Unity fallback and videos fall back to unityVideo. Older versions drop the
     * Unity entries and the serverside entry for middle. Native and banner lists are emptied, so
     * those spots have nothing to download.
     */
    public static void loadHardCodedWaterfall() {
        // Storage holds the flag as text; any value other than true, ignoring case, enables
        // interstitials.
        interstitialAdsDisabled = Boolean.parseBoolean(Storage.getValue("DisableAdsRIExtension","false"));
        if( interstitialAdsDisabled )
            Debug.log("InterstitialAds disabled");
        else
            Debug.log("InterstitialAds enabled");

        if (Build.VERSION.SDK_INT >= 21){

            Debug.log(">>> Getting HardCoded waterFall");
            spotWaterfalls.put("start", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.extensionProperties.get("admob_start")),
                    new AdServerProperties("unity", 30, 1, (String)ExtensionManager.extensionProperties.get("unity_start")),
                    new AdServerProperties("serverside", 60,0,"NA")});
            spotWaterfalls.put("middle", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.extensionProperties.get("admob_middle")),
                    new AdServerProperties("unity", 30, 1, (String)ExtensionManager.extensionProperties.get("unity_middle")),
                    new AdServerProperties("serverside", 60,0,"NA")});
            spotWaterfalls.put("end",new AdServerProperties[]{
                    new AdServerProperties("serverside", 300,999,"NA")});

            //Hardcode for video ads
            videoAdProperties = new AdServerProperties[]{
                    new AdServerProperties("admobVideo", 30,1,(String)ExtensionManager.extensionProperties.get("admobVideo_unitID")),
                    new AdServerProperties("unityVideo", 30,1,(String)ExtensionManager.extensionProperties.get("unityVideo_video")),
            };

            //Hardcode for native ads
            nativeAdProperties = new AdServerProperties[]{};

            //Hardcode for banner ad
            bannerAdProperties = new AdServerProperties[]{};
        }else{ // Fallback for older versions:
            Debug.log(">>> Getting HardCoded waterFall");
            spotWaterfalls.put("start", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.extensionProperties.get("admob_start")),
                    new AdServerProperties("serverside", 60,0,"NA")});
            spotWaterfalls.put("middle", new AdServerProperties[]{
                    new AdServerProperties("admob", 30, 1, (String)ExtensionManager.extensionProperties.get("admob_middle")),
            });
            spotWaterfalls.put("end",new AdServerProperties[]{
                    new AdServerProperties("serverside", 300,999,"NA")});

            //Hardcode for video ads
            videoAdProperties = new AdServerProperties[]{
                    new AdServerProperties("admobVideo", 30,1,(String)ExtensionManager.extensionProperties.get("admobVideo_unitID"))
            };

            //Hardcode for native ads
            nativeAdProperties = new AdServerProperties[]{};

            //Hardcode for banner ad
            bannerAdProperties = new AdServerProperties[]{};
        }
    }


    /**
     * Applies the show rules, then shows the cached ad on the UI thread, waits for a running
     * download, or reports a close. The spot type is chosen by substring: start, middle or end
     * anywhere in the name means interstitial, and this is checked before video.
     */
    public static void showAd( final String spot) {
        try {
            final long currentTimeStamp = System.currentTimeMillis();
            if(spot.contains("start")|| spot.contains("middle") || spot.contains("end")){
                // With interstitials disabled the show is reported as closed, but
                // lastFullscreenAdTime is left unchanged because resetShowState is not used.
                if(isInterstitialDisabled()){
                    if(eventsListener != null ){
                        notifyAdClosedAsync();
                        currentAdState = AdStates.notshowing;
                    }
                    return;
                }

                currentAdType = AdType.interstitialAd;
                // Elapsed time is compared in whole seconds. With firstAdIntervalSeconds of 30, a
                // show 20.9 s after start gives 20 and is skipped.
                if ((currentTimeStamp - ExtensionManager.appStartTime) /1000 < firstAdIntervalSeconds ){

                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval"+ firstAdIntervalSeconds + " current interval"+ (currentTimeStamp - ExtensionManager.appStartTime) /1000);
                    // Switching the type to others before resetting keeps a skipped show from
                    // updating lastFullscreenAdTime, so the pacing window is not restarted.
                    setAdType(AdType.others);
                    resetShowStateAndNotify();
                    return;
                }

                // With the default of 60, a show 45 s after the last fullscreen ad is skipped. The
                // listener then gets the close callbacks and onAdSkipped.
                if ((currentTimeStamp - lastFullscreenAdTime) /1000 < minIntervalSeconds){
                    setAdType(AdType.others);
                    resetShowStateAndNotify();
                    return;
                }
            }else if(spot.contains("video")) currentAdType = AdType.video;
            else currentAdType = AdType.others;

            // A String entry means the download is still running: AdShowAfterDownload shows the ad once it
            // is done. A missing entry resets the show state, so the game hears the ad closed.
            if(adCache.get(spot) instanceof String)
            {
                AdShowAfterDownload showAfterDownload = new AdShowAfterDownload();
                showAfterDownload.spot = spot;
                showAfterDownload.start();
                return;
            }

            if(adCache.get(spot) == null){
                resetShowState();
                return;
            }

            // Native spots end here without a show. The cached ad is dropped from the cache,
            // unless interstitials are disabled, in which case it stays.
            if(spot.contains("nativeAd")){
                if(isInterstitialDisabled()){
                    return;
                }
                adCache.remove(spot);
                return;
            }

            showAdOnUiThread(spot);

        }catch (Exception e){
            // Any failure still resets the state, so the game receives a close.
            resetShowState();
            Debug.logException("AdManager->showAd->thread:"+spot,e);
            Utility.logError("AdManager->showAd->thread:"+spot,e);
        }
    }

    /**
     * Marks a non-banner show as in progress, which pauses new downloads in fetchAdWithTimeout. It
     * then runs displayAd on the main thread, directly when already on it; the posted path needs
     * ExtensionManager.context to be an Activity.
     */
    public static void showAdOnUiThread(final String spot) {
        if (spot != null) {
            if ( !spot.contains("banner") ) {
                currentAdState = AdStates.showing;
            }
        }
        if( Looper.myLooper() == Looper.getMainLooper() ) {
            displayAd(spot);
        } else {
            ((Activity) ExtensionManager.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayAdNow(spot);
                }
            });
        }
    }

    /**
     * Makes two passes over the spot's waterfall. The first honours cache counts and skips ignored
     * networks. The second tries the networks left out but skips those that had no fill in the
     * first pass. The result replaces the marker in adCache; otherwise the marker is removed and
     * the listener told of the failure.
     */
    public static void downloadAd(String spot) {
        try {
            Ad adInstance = null;
            // Prefixes are tested in order: video and nativeAd must start the name, bannerAd may
            // appear anywhere, and every other spot is looked up in spotWaterfalls by its full
            // name.
            if(spot.startsWith("video")){
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");

                adInstance = downloadFromWaterfall(spot,videoAdProperties,true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if(adInstance == null){
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    adInstance = downloadFromWaterfall(spot,videoAdProperties,false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }

            }else if(spot.startsWith("nativeAd")){
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(native)===============");
                adInstance = downloadFromWaterfall(spot,nativeAdProperties,true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(native)===============");
                if(adInstance == null){
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(native)===============");
                    adInstance = downloadFromWaterfall(spot,nativeAdProperties,false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(native)===============");
                }

            }else if(spot.contains("bannerAd")){
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(banner)===============");
                adInstance = downloadFromWaterfall(spot,bannerAdProperties,true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(banner)===============");
                if(adInstance == null){
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(banner)===============");
                    adInstance = downloadFromWaterfall(spot,bannerAdProperties,false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(banner)===============");
                }

            }
            else{
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                adInstance = downloadFromWaterfall(spot,(AdServerProperties[])spotWaterfalls.get(spot),true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if(adInstance == null){
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    adInstance = downloadFromWaterfall(spot,(AdServerProperties[])spotWaterfalls.get(spot),false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }

            if (adInstance != null){
                adCache.put(spot, adInstance);
                if(eventsListener != null)
                    eventsListener.onAdDownloaded(spot);
            }else{
                adCache.remove( spot);
                if(eventsListener != null)
                eventsListener.onAdDownloadFailed(spot);
                Debug.log("Admanager:" + spot + ": (download failed!!!)");
            }
        }catch (Exception e){
            // An exception removes the marker so the spot can be requested again, but no
            // download-failed callback is sent.
            if(adCache.get(spot) != null){
                adCache.remove(spot);
            }
            Debug.logException("AdManager->downloadAd->thread:"+spot,e);
            Utility.logError("AdManager->downloadAd->thread:"+spot,e);
        }
    }

    /**
     * Takes the cached Ad for the spot and shows it. A String marker fails the cast and lands in
     * the catch, which resets the show state just as a missing entry does.
     */
    public static void displayAd( String spot) {
        try
        {

            Ad adInstance = (Ad) adCache.get(spot);
            if( adInstance != null)
            {
                Debug.log("Show " + adInstance.getClass().getName() + " Ad: spot = " + spot );
                final  String networkName =  adCache.get(spot).getClass().getSimpleName();
                // Non-banner ads are removed before showing, so each is shown once and a new
                // download for the spot can begin. Banner ads stay cached so they can be shown
                // again.
                if(!spot.contains("bannerAd")){
                    adCache.remove(spot);
                }

                Debug.log("SHOWING AD");

                Debug.log("Show Ad" + adInstance.getClass().getSimpleName());
                try{
                    // Impression events go through analyticsExecutor so the show is not held up.
                    // Each show logs ri_ad_impression plus a format event, chosen from the
                    // lowercase spot in the order video, interstitial, native, banner.
                    analyticsExecutor.submit( new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DictionaryKeyValue event_data = new DictionaryKeyValue();
                                event_data.put("NetworkName", networkName);
                                event_data.put("spot", spot);
                                event_data.put("LaunchCount", ExtensionManager.launchCount);
                                event_data.put("country", ExtensionManager.countryCode);
                                event_data.put("cacheTimeInSec", adInstance.getCacheTimeInSeconds());

                                String adFormat = "";
                                String spotInLowerCase = spot.toLowerCase();

                                if (spotInLowerCase.contains("video")) {
                                    adFormat = "ri_rewarded";
                                    AnalyticsManager.logEvent(adFormat + "_" + "impression", event_data, false);
                                } else if (spotInLowerCase.contains("start") || spotInLowerCase.contains("middle") || spotInLowerCase.contains("end")) {
                                    adFormat = "ri_interstital";
                                    AnalyticsManager.logEvent(adFormat + "_" + "impression", event_data, false);
                                } else if (spotInLowerCase.contains("native")) {
                                    adFormat = "ri_native";
                                    AnalyticsManager.logEvent(adFormat + "_" + "impression", event_data, false);
                                } else if (spotInLowerCase.contains("banner")) {
                                    adFormat = "ri_banner";
                                    AnalyticsManager.logEvent(adFormat + "_" + "impression", event_data, false);
                                }
                                AnalyticsManager.logEvent("ri_ad_impression", event_data, false);
                            } catch (Exception e) {
                                Debug.log(networkName+ "AdShow event failed" );
                            }
                        }
                    } );
                }catch (Exception e){e.printStackTrace();}

                String spotName = spot;
                // handling country specific spot for chartboost
                if(adInstance.getClass().getSimpleName().toLowerCase().contains("chartboost")){
                    spotName = spot + "__"+ExtensionManager.countryCode;
                    Debug.log("SPOT WITH COUNTRY CODE : "+spotName);
                }
                // For Chartboost this is the same suffixed name that cacheAdInstance used when
                // caching.
                adInstance.show(spotName);

                if(spot.contains("banner")){
                    // The cached instance for a banner spot must be a BannerAd for this cast to
                    // work.
                    BannerAdManager.onBannerAdShown((BannerAd)adInstance);
                }

                final String spotInner = spot;

                // Cancel the ad if it has not been shown
                final Ad finalAdInstance = adInstance;
                // On a separate thread, an ad that reports it is not shown is cancelled and the
                // show state reset. The type is set to others first so lastFullscreenAdTime is not
                // moved.
                new Thread(){
                    @Override
                    public void run()
                    {
                        try
                        {
                            notifyNoOp();

                            if(finalAdInstance != null){
                                if(!finalAdInstance.isShown())
                                {
                                    Debug.log(spotInner+": AD FAILED TO SHOW (Time out) !!!!!");
                                    finalAdInstance.cancel();
                                    setAdType(AdType.others);
                                    resetShowState();
                                }
                            }
                        }
                        catch( Exception e )
                        {
                            Debug.logException("AdManager->ad.isShown:"+spotInner,e);
                            Utility.logError("AdManager->ad.isShown:"+spotInner,e);
                        }
                    }
                }.start();
            }
            else
            {
                // No cached ad, so a close is reported.
                resetShowState();
            }

        }
        catch( Throwable e)
        {
            resetShowState();
            Debug.logException("AdManager->showAd:"+spot,e);
            Utility.logError("AdManager->showAd:"+spot,e);
        }
    }

    public static void notifyNoOp() {
        noOp();
    }

    public static void noOp(){}

    public static void notifyAdClosed(){
        if(eventsListener != null){
            eventsListener.onAdDismissed();
        }
    }

    /**
     * Records the time only for fullscreen types, so the next minIntervalSeconds window starts
     * now. The show state is cleared, and the close sent, only when a listener is registered.
     */
    public static void resetShowState(){
        if( currentAdType == AdType.interstitialAd || currentAdType == AdType.video){
            lastFullscreenAdTime = System.currentTimeMillis();
        }

        if(eventsListener != null){
            notifyAdClosedAsync();
            currentAdState = AdStates.notshowing;
        }
    }

    /**
     * Same as resetShowState, plus a synchronous onAdSkipped on the calling thread.
     */
    public static void resetShowStateAndNotify(){
        if( currentAdType == AdType.interstitialAd || currentAdType == AdType.video){
            lastFullscreenAdTime = System.currentTimeMillis();
        }

        if(eventsListener != null){
            notifyAdClosedAsync();
            eventsListener.onAdSkipped();
            currentAdState = AdStates.notshowing;
        }
    }

    /**
     * Runs on callbackExecutor, so initExecutors must have run. The listener receives onAdClosed
     * and then, through notifyAdClosed, onAdDismissed.
     */
    public static void notifyAdClosedAsync() {

        callbackExecutor.submit( new Runnable()
        {
            public void run()
            {
                if ( getEventsListener() != null )
                {
                    getEventsListener().onAdClosed( );
                    notifyAdClosed();
                }
            }
        } );
    }

    /**
     * Passes the consent to Chartboost and, when ads are not personalized, also records no GDPR
     * consent in Unity's metadata. personalizedAdsAllowed changes only if those calls succeed, and
     * it takes effect on the next registerAdImplementations.
     */
    public static void setGdprConsent(final boolean isAdsPersonalized) {

        try {
            Chartboost.setPIDataUseConsent(
                    ( Context) ExtensionManager.context
                    , isAdsPersonalized ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL
            );

            if (!isAdsPersonalized) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                MetaData metaData = new MetaData((Context) ExtensionManager.context);
                metaData.set("gdpr.consent", false);
                metaData.commit();
            }
            personalizedAdsAllowed = isAdsPersonalized;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each network name used in waterfalls to its Ad class; cacheAdInstance skips names
     * missing from this map. The three Facebook classes are added only while personalized ads are
     * allowed and are removed otherwise, so calling this again after a consent change updates the
     * map.
     */
    public static void registerAdImplementations() {
        if(personalizedAdsAllowed){
            adImplementationClasses.put( "facebook", FacebookAd.class );
        }else{
            if(adImplementationClasses.containsKey("facebook"))
                adImplementationClasses.remove("facebook");
        }
        adImplementationClasses.put( "chartboost", ChartboostAd.class );
        adImplementationClasses.put( "chartboostVideo", ChartboostVideoAd.class);
        adImplementationClasses.put( "unity", UnityAd.class );
        adImplementationClasses.put( "admob", AdmobAd.class );
        adImplementationClasses.put( "serverside",ServersideAd.class);

        if(personalizedAdsAllowed){
            adImplementationClasses.put("fbNativeAd", FacebookNativeAd.class );
        }else{
            if(adImplementationClasses.containsKey("fbNativeAd"))
                adImplementationClasses.remove("fbNativeAd");
        }
        adImplementationClasses.put( "admobNativeAd", AdmobNativeAd.class );
        adImplementationClasses.put( "serversideNativeAd", ServerSideNativeAd.class );

        //Video implementations
        if(personalizedAdsAllowed){
            adImplementationClasses.put( "facebookVideo", FacebookVideoAd.class );
        }else{
            if(adImplementationClasses.containsKey("facebookVideo"))
                adImplementationClasses.remove("facebookVideo");
        }
        adImplementationClasses.put( "unityVideo", UnityVideoAd.class );
        adImplementationClasses.put("admobVideo", AdmobVideoAd.class);

        //Banner Implementation
        adImplementationClasses.put("admobBannerAd", AdmobBannerAd.class);
    }

    /**
     * Order matters: networks are initialized and classes registered before the waterfall is read,
     * so the parsed names resolve. initialized is set after the waterfall step whether it succeeds
     * or throws. If network setup or registration throws first, initialized is not set here.
     */
    public static void initAdManager()
    {
        try
        {
            EventLogger.logEvent("RI_AdManagerInit");

            // Both states start as not showing, so the first downloads are not held in
            // fetchAdWithTimeout.
            nativeAdState = currentAdState = AdStates.notshowing;

            initAdNetworks();
            registerAdImplementations();
            try
            {
                fetchWaterfallFromServer();
                InitTracker.onInitSuccess("AdManager");
                initialized = true;
            }
            catch( Exception e )
            {
                InitTracker.onInitFailure("AdManager");
                initialized = true;
                Debug.logException("AdManager->init->thread",e);
                Utility.logError("AdManager->init->thread",e);
            }
        }
        catch( Exception e )
        {
            InitTracker.onInitFailure("AdManager");
            Debug.logException("AdManager->init",e);
            Utility.logError("AdManager->init",e);
        }
        EventLogger.logEvent("RI_AdManagerInitCompleted");
    }

    /**
     * Runs the helper initializers first, then each implementation class's static setup.
     */
    public static void initAdNetworks() {
        AdmobInitHelper.initialize();
        AudienceNetworkInitializeHelper.initialize();

        ServersideAd.initialize();
        AdmobAd.initialize();
        UnityAd.initialize();
        ChartboostAd.initialize();
        ChartboostVideoAd.initialize();
        AdmobVideoAd.initialize();
        AdmobNativeAd.initialize();
        ServerSideNativeAd.initialize();
        UnityVideoAd.initialize();
        FacebookAd.initialize();
        FacebookVideoAd.initialize();
        FacebookNativeAd.initialize();
    }

    /**
     * Persists the switch so that loadHardCodedWaterfall reads it back.
     */
    public static void enableInterstitialAds(){
        Debug.log(" Interstitial Ads enabled ");
        Storage.saveValue("DisableAdsRIExtension","false");
        interstitialAdsDisabled = false;
    }

    public static void disableInterstitialAds(){
        Debug.log(" Interstitial Ads disabled ");
        Storage.saveValue("DisableAdsRIExtension","true");
        interstitialAdsDisabled = true;
    }

    public static boolean isInterstitialDisabled(){
        return interstitialAdsDisabled;
    }

    /**
     * Entry point for preloading. It returns when there is no activity, drops non-video spots
     * while interstitials are disabled, and skips spots already cached or downloading once init is
     * done. Before init, the download thread repeats those checks after it waits.
     */
    public static void requestAd(String spot){
        // no Android host (the desktop start): an ad-free platform, no ad to fetch
        if (ExtensionManager.activity == null) {
            return;
        }
        if(!spot.startsWith("video")){
            if(interstitialAdsDisabled){
                Debug.log(" Interstitial Ads are disabled ");
                return;
            }
        }

        if(initialized){
            if(isAdCached(spot)){
                return;
            }

            if(isDownloadInProgress(spot)){
                return;
            }
        }


        // The config chooses between a new thread per request and the queued path; both end in
        // downloadAd.
        if(!AppInitializeConfig.getInstance().downloadAdsOneAtATime){
            try {
                queueAdDownload(spot);
            }catch (Exception e){ e.printStackTrace(); }
        }else {
            try {
                downloadAdOneAtATime(spot);
            }catch (Exception e){ e.printStackTrace(); }

        }
    }





    /**
     * Creates a new instance of the class registered for the network name through its no-argument
     * constructor and asks it to cache an ad. The ad is returned only when cacheAd reports
     * success. A missing class or ad unit id returns null before any request, so the waterfall
     * moves on to the next entry. Any throwable also gives null.
     */
    public static Ad cacheAdInstance(final String spot, final AdServerProperties adServerProperties, Wrapp wrapp){
        final Object adInstanceClass = adImplementationClasses.get( adServerProperties.name);
        final String adUnitId = adServerProperties.adUnitId;
        if(adInstanceClass == null){
            Debug.log( "Ad implementation class not found for: " + adServerProperties.name);
            return null;
        }
        if(adUnitId == null){
            try {
                Debug.log("Ad Unit ID missing" + adServerProperties.name + " spot "+ spot);
                final DictionaryKeyValue event_data = new DictionaryKeyValue();
                event_data.put("NetworkName",adServerProperties.name);
                event_data.put("spot",spot);
                event_data.put("LaunchCount",ExtensionManager.launchCount);

            }catch (Exception e){
                Debug.log(adServerProperties.name+"loading adUnitID missing event failed");
            }
            return null;
        }
        try
        {
            Ad adInstance = ( Ad )((( Class ) adInstanceClass).newInstance());
            // Stored before cacheAd runs, so fetchAdWithTimeout can cancel the instance if the
            // timeout passes first.
            wrapp.ad = adInstance;
            Debug.log( "Caching " + adServerProperties.name + " ad with spot = " + spot);
            Debug.log( "Caching " + adServerProperties.name + " ad with ID = " + adUnitId);
            String requestSpot = spot;
            // Chartboost requests use the spot plus __ and the country code, and displayAd builds
            // the same name to show the ad.
            if(adServerProperties.name.contains("chartboost"))
                requestSpot = spot + "__" + ExtensionManager.countryCode ;

            sendAdRequestEvent(adServerProperties.name, requestSpot);

            try {
                EventLogger.logEvent( "RI_AdManager_cacheAd_"+adServerProperties.name+"_spot_"+requestSpot);
            }catch (Exception e){e.printStackTrace();}

            if( adInstance.cacheAd(requestSpot,adUnitId) )
            {
                Debug.log( "Ad loaded : " + adServerProperties.name+ " : " + requestSpot);
                return adInstance;
            }
            else
            {
                sendAdRequestFailedEvent(adInstance,adServerProperties.name,requestSpot);
                Debug.log( "Ad caching failed for:" + adServerProperties.name);
            }
        }
        catch( Throwable e )
        {
            Debug.log("Ad caching failed with exception for:" + adServerProperties.name);
            Debug.logException("adManager->downloadbyName",e);
        }
        return null;
    }

    public static void sendAdRequestEvent(String name, String spot) {
        DictionaryKeyValue event_data = new DictionaryKeyValue();

        event_data.put("NetworkName", name);
        event_data.put("spot", spot);
        event_data.put("LaunchCount", ExtensionManager.launchCount);
        event_data.put("country", ExtensionManager.countryCode);
        event_data.put("isInternetConnected", Utility.isNetworkAvailable());

        AnalyticsManager.logEvent( "ri_ad_request", event_data, false);
    }

    public static void sendAdRequestFailedEvent(Ad adInstance, String networkName, String spot) {
        DictionaryKeyValue event_data = new DictionaryKeyValue();
        event_data.put("NetworkName",networkName);
        event_data.put("spot",spot);
        event_data.put("country",ExtensionManager.countryCode);
        event_data.put("isInternetConnected", Utility.isNetworkAvailable());
        event_data.put("isWiFiConnected",Utility.isOnWifi());
        event_data.put("reason_code",adInstance.getReasonCode());
        event_data.put("reason_message",adInstance.getReasonMessage());
        AnalyticsManager.logEvent("ri_ad_request_failed",event_data,false);
    }


    /**
     * Walks the order once and returns the first ad fetched, or null. cacheCount rations each
     * network. With checkIgnored true, an entry whose count has reached 0 is marked ignored and
     * skipped, each attempted entry loses one count whether it fills or not, and entries that fail
     * are marked unfilled. With checkIgnored false, ignored entries are tried but unfilled ones
     * are not.
     */
    public static Ad downloadFromWaterfall( String spot1, AdServerProperties[] adOrder, boolean checkIgnored ) {
        // 1. Initialize the isUnfilled flags
        if(!checkIgnored){
            // Second pass: the scan stops at the first entry not marked unfilled. If every entry
            // is unfilled, the flags are cleared and null is returned at once, since nothing is
            // left to retry.
            for (int i = 0; i < adOrder.length; i++) {
                if(!adOrder[i].isUnfilled){
                    break;
                }
                if(i == adOrder.length-1 && adOrder[i].isUnfilled){
                    for (int j = 0; j < adOrder.length; j++) {
                        adOrder[j].isUnfilled = false;

                    }
                    return null;
                }
            }
        }else{
            // First pass: unfilled flags from an earlier call are cleared so each network gets a
            // fresh attempt.
            for (int i = 0; i < adOrder.length; i++) {
                adOrder[i].isUnfilled = false;
            }
        }

        // 2. If all the ads are ignored, reset their cache counters to the default
        int ignoredAdCount = 0;
        for (int i = 0 ; i < adOrder.length ; i++){ // Calculate the ignored ads count
            if(adOrder[i].isIgnored){
                ignoredAdCount++;
            }
        }
        // Once every entry is ignored, the counts are refilled from defaultCacheCount. An empty
        // order also matches here, since 0 equals 0, and then returns null from the loop below.
        if(ignoredAdCount == adOrder.length){ // All ads are ignored so
            for (int c = 0 ; c < adOrder.length ; c++){
                adOrder[c].cacheCount = adOrder[c].defaultCacheCount; // let their counters be the default one
                adOrder[c].onCacheCountReset();
                adOrder[c].isIgnored = false;
                Debug.log("<<NewAd>> Resetting Default Cache count for "+adOrder[c].name);
            }
        }

        // Example for a first pass with A at count 1 and B at count 3: A is fetched and drops to
        // 0. On the next call A is ignored and skipped, and B is fetched and drops to 2. If B then
        // has no fill, it is marked unfilled, and the second pass in downloadAd skips B but
        // fetches the ignored A.
        for( int i = 0; i < adOrder.length; i++)
        {
            if(adOrder[i].cacheCount <=0){
                Debug.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                adOrder[i].isIgnored = true;
            }
            Ad ad;
            Debug.log("<<CachedCount>> Downloading ad for spot = "+spot1+" Ad = "+adOrder[i].name);
            if( adOrder[ i ].isIgnored && checkIgnored ){
                Debug.log("<<CachedCount>> Ad ignored = "+adOrder[i].identifier+" for spot = "+spot1);
                ad = null;
            }else{
                if(adOrder[i].isIgnored){
                    Debug.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = "+adOrder[i].identifier);
                }
                if(checkIgnored)
                {
                    ad = fetchAdWithTimeout( spot1, adOrder[ i ] );
                }
                else if( !adOrder[ i ].isUnfilled )//To check the isUnfilled if it is true we will not download the ad
                {
                    ad = fetchAdWithTimeout( spot1, adOrder[ i ] );
                    Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored "+adOrder[i].name);
                }else{
                    ad = null;
                }
                if(ad == null && checkIgnored){ // If this ad is not downloaded and checkIgnore is also set to true so we will set this ad unfilled which we can check later and also won't download if marked as is unfilled;
                    adOrder[ i ].isUnfilled = true;
                    Debug.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for "+adOrder[i].name);
                }
            }

            Debug.log("<<NewAd>> Current Cache Counter for spot =  "+spot1+" and ad  = "+adOrder[i].name+" = "+adOrder[i].cacheCount);
            if( adOrder[ i ].cacheCount > 0 && checkIgnored ){ //If we are checking the ignored ad and the cached count is greater than 0 we will decrease the cache count
                adOrder[ i ].cacheCount--;
                adOrder[i].onCacheCountDecreased();
                Debug.log("<<NewAd>> Cache Counter After Decreasing for ad "+adOrder[i].name +" "+adOrder[i].cacheCount);
            }

            // The count was already decremented above, so a network that fills is charged for this
            // ad.
            if( ad != null ){
                return ad;
            }

            // Stops the walk when the app exits; the remaining entries are not tried.
            if( ExtensionManager.isAppExited){
                Debug.log("App exited. Cancelling ad download for:" + spot1);
                break;
            }
        }
        return null;
    }

    public static ExecutorService getSingleDownloadExecutor(){ return singleDownloadExecutor;}

    /**
     * Waits while a show of the matching kind is in progress, polling every 2 s, then downloads on
     * a new thread and checks each second for up to timeout seconds. On timeout, the instance
     * created so far is cancelled and null returned, and a later result from that thread is not
     * used. A timeout of 0 skips the wait, so the result counts only if the thread has already
     * finished.
     */
    public static Ad fetchAdWithTimeout(final String spot, final AdServerProperties adServerProperties) {
        while(spot.contains("native") ? nativeAdState == AdStates.showing : currentAdState == AdStates.showing) {
            Utility.sleepMillis(2000);
        }
        final Wrapp wrapper = new Wrapp();
        new Thread()
        {
            @Override
            public void run()
            {
                wrapper.ad = downloadAdWithProperties(spot, adServerProperties, wrapper);
                wrapper.isComplete = true;
            }
        }.start();
        // Example: a timeout of 30 allows about 30 one-second checks; a download finishing at 12.4
        // s is seen on the 13th check.
        for( int i = 0; i < adServerProperties.timeout; i++ )
        {
            Utility.sleepMillis( 1000 );
            if( wrapper.isComplete )
            {
                break;
            }
            if( ExtensionManager.isAppExited)
            {
                break;
            }
        }
        if( !wrapper.isComplete )
        {
            Debug.log( "Time out:" + adServerProperties.name + ":" + spot );
            Ad adInstance = wrapper.ad;
            if( adInstance != null)
            {
                adInstance.cancel();
            }
            return null;
        }
        else
        {
            return wrapper.ad;
        }
    }

    public static Ad downloadAdWithProperties(String spot, AdServerProperties adServerProperties, Wrapp wrapp) {
        return cacheAdInstance(spot,adServerProperties,wrapp);
    }

    public static void startAdDownload( String spot){
        downloadAd(spot);
    }

    /**
     * Shuts down any previous pools first, so calling this again replaces them, and tasks still
     * running on the old pools are interrupted.
     */
    public static void initExecutors() {
        shutdownExecutors();
        analyticsExecutor = Executors.newFixedThreadPool( 3 );
        callbackExecutor = Executors.newFixedThreadPool( 2 );
        singleDownloadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool( 3 );
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The fields are nulled, so
     * initExecutors must run again before anything is submitted.
     */
    public static void shutdownExecutors(){
        if(analyticsExecutor != null){
            if(!analyticsExecutor.isShutdown()){
                analyticsExecutor.shutdownNow();
            }
            analyticsExecutor = null;
        }
        if(callbackExecutor != null){
            if(!callbackExecutor.isShutdown()){
                callbackExecutor.shutdownNow();
            }
            callbackExecutor = null;
        }
        if(singleDownloadExecutor != null){
            if(!singleDownloadExecutor.isShutdown()){
                singleDownloadExecutor.shutdownNow();
            }
            singleDownloadExecutor = null;
        }
        if(downloadExecutor != null){
            if(!downloadExecutor.isShutdown()){
                downloadExecutor.shutdownNow();
            }
            downloadExecutor = null;
        }
    }

    public static DictionaryKeyValue getAdCache() {
        return adCache;
    }

    public static AdManagerEvents getEventsListener() {
        return eventsListener;
    }

    /**
     * Acts only when the config enables muting during ads and isGameMusicOff returns true; audio
     * errors are swallowed.
     */
    public static void muteGameMusic(Context context) {
        if(!AppInitializeConfig.getInstance().muteMusicDuringAds){
            return;
        }
        if(!isGameMusicOff()){
            return;
        }
        try {
            AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }catch (Exception e){}

    }
    /**
     * Mirror of muteGameMusic under the same two conditions, lifting the mute on the music stream.
     */
    public static void unmuteGameMusic(Context context) {
        if(!AppInitializeConfig.getInstance().muteMusicDuringAds){
            return;
        }
        if(!isGameMusicOff()){
            return;
        }
        try {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }catch (Exception e){}

    }
    /**
     * Reads the player preference named by the gameMusicKey extension property, where a stored
     * false means music is off and gives true. A missing property, a missing preference or any
     * error gives false.
     */
    public static boolean isGameMusicOff() {

        try {
            if(ExtensionManager.extensionProperties.containsKey("gameMusicKey")){
                String gameMusicKey =ExtensionManager.extensionProperties.get("gameMusicKey").toString();
                SharedPreferences playerDataPrefs = Utility.getAppPrefs(true);
                String music_setting = playerDataPrefs.getString(gameMusicKey, "true" );
                return !Boolean.parseBoolean(music_setting);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * On the main thread, blocks touches on the window while a WebView is created and a load
     * issued, then logs the time taken in the event name, such as WebViewLoadingTime_120ms.
     * Touches are re-enabled even if the WebView step throws, because that step is caught.
     */
    public static void loadEmptyWebView() {
        Utility.logAndRunOnMainThread("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run() {
                ((Activity)ExtensionManager.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                long startTime = System.currentTimeMillis();
                try {
                    WebView wv = new WebView((Context) ExtensionManager.context);
                    wv.loadUrl("");
                }catch (Exception e){
                    e.printStackTrace();
                }
                long endTime =System.currentTimeMillis();
                long diff = endTime - startTime;
                Log.d("WebView", "WebView init diff: "+diff);
                EventLogger.logEvent("WebViewLoadingTime_"+diff+"ms");
                ((Activity)ExtensionManager.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    public static void logAdManagerMessage(String msg){
        logAdManager(msg);
    }
    public static void logAdManager(String msg){
        Debug.log("<<AdManager>> "+msg);
    }

    /**
     * Gives fresh maps and clears initialized. It must run before initAdManager, since the cache
     * and registry are used without null checks.
     */
    public static void resetAdState() {
        initialized = false;

        adCache = new DictionaryKeyValue();
        spotWaterfalls = new DictionaryKeyValue();
        adImplementationClasses = new DictionaryKeyValue();
    }

    public static void notifyAdDataReceived(final DictionaryKeyValue adData) {
        if(eventsListener != null){
            eventsListener.onAdDataReceived(adData);
        }
    }

    public static void notifyAdFinished() {
        if(eventsListener != null){
            eventsListener.onAdFinished();
        }
    }

    /**
     * Empties the maps in place rather than replacing them, and shuts down the executors only when
     * the config asks for it; initialized is left as it is.
     */
    public static void clearAllAds() {
        adCache.clear();
        spotWaterfalls.clear();
        adImplementationClasses.clear();
        if(AppInitializeConfig.getInstance()!= null && AppInitializeConfig.getInstance().shutdownExecutorsOnClear){
            shutdownExecutors();
        }
    }

    /**
     * Returns the value just assigned.
     */
    public static AdType setAdType(AdType type) {
        return currentAdType = type;
    }

    /**
     * A rewarded video also starts the minIntervalSeconds window when the current type is video;
     * the listener is notified on callbackExecutor.
     */
    public static void onVideoAdShown(Ad adInstance) {
        if( AdManager.currentAdType == AdType.video)
        {
            AdManager.lastFullscreenAdTime = System.currentTimeMillis();
        }

        callbackExecutor.submit(new Runnable() {
            public void run() {
                if (AdManager.getEventsListener() != null) {
                    AdManager.getEventsListener().onVideoAdShown();
                }
            }
        });
    }

    public static void onVideoAdSkipped() {
        callbackExecutor.submit(new Runnable() {
            public void run() {
                if (AdManager.getEventsListener() != null) {
                    AdManager.getEventsListener().onRewardedVideoSkipped();
                }
            }
        });
    }

    public static void setNativeAdState(AdStates state) {
        AdManager.nativeAdState = state;
    }
}
