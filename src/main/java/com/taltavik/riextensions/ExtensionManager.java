/*
 * Central static state for the extension modules. initialize records the host Context and one
 * configuration dictionary under several field names, counts launches and sessions in stored
 * strings, prepares ad state, and holds back module start until the consent check allows it.
 * startModules then initialises each module in a fixed order, loads the ad waterfall on a new
 * thread, and marks modules this build lacks as started. Lifecycle and permission callbacks from
 * the host go out to the registered listener lists, always iterating over copies.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudstore.GPGSV2;
import com.taltavik.riextensions.cloudstore.GoogleGameSyncV2;
import com.taltavik.riextensions.firebase.tracking.DynamicLinks;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The hub of the extensions. It holds the host Activity, its layout and the configuration (one
 * Activity and one configuration under several names), runs the consent check once and then starts
 * every module. The host Activity forwards its lifecycle and permission results here.
 */
public class ExtensionManager {
    /**
     * initialize sets context and activity to the same object, and appContext to that object's
     * application context.
     */
    public static Object context;
    public static Object activity;
    public static Object appContext;
    public static Object gameLayout;

    /**
     * setConfiguration assigns one dictionary to all five of these fields.
     */
    public static DictionaryKeyValue configuration;
    public static DictionaryKeyValue extensionProperties;
    public static DictionaryKeyValue adConfig;
    public static DictionaryKeyValue config;
    public static DictionaryKeyValue initParams;
    /**
     * readIntentExtras replaces this with the launching Intent's extras, each value stored as
     * text.
     */
    public static DictionaryKeyValue intentExtras = new DictionaryKeyValue();

    /** Server answers; null keeps the local defaults (for example the hard-coded ad waterfall). */
    public static JSONObject serverFeedback;
    public static JSONObject feedbackJson;
    public static JSONObject configJson;
    public static String serverUrl;

    public static String countryCode;
    public static boolean ageConsentGranted;
    public static boolean userConsent;
    public static int consentCheckMode;
    public static Object userAgeConsent;

    public static int launchCount;
    public static int sessionCount;
    public static long appStartTime;
    public static long sessionStartTime;
    public static Object sessionId;
    public static Object dexSupportValue;
    public static Object dayNumber;
    public static boolean advertisingIdEnabled;
    public static volatile boolean isAppExited;
    public static int adReadyWaitTime = 1000;
    public static int permissionRequestCode = 7001;

    public static ArrayList<LifeCycleEventListener> lifeCycleListeners = new ArrayList<>();
    /**
     * This is a second name for the same list object, so a listener added through either name gets
     * every forwarded callback.
     */
    public static ArrayList<LifeCycleEventListener> lifecycleListeners = lifeCycleListeners;
    public static ArrayList<PermissionResultListener> permissionResultListeners = new ArrayList<>();

    /**
     * consentChecked limits the launch setup and consent check to the first call; modulesStarted
     * limits startModules to at most one run.
     */
    public static boolean consentChecked;
    public static boolean modulesStarted;
    /** Set by the host: run once the modules have started (on the thread that started them). */
    public static Runnable onModulesStarted;

    /**
     * The first call stores the host and its configuration, makes the ad cache ready for the
     * game's first frame and runs the consent check. GDPR calls again once consent is settled;
     * that call starts the modules, once.
     */
    public static synchronized void initialize(Object context, DictionaryKeyValue configuration) {
        if (context != null) {
            ExtensionManager.context = context;
            ExtensionManager.activity = context;
            // context must be an Android Context, otherwise this cast throws ClassCastException.
            ExtensionManager.appContext = ((Context) context).getApplicationContext();
        }
        if (configuration != null) {
            setConfiguration(configuration);
        }
        // The flag is set before the check runs, so a later call, such as the one made once
        // consent is settled, skips straight to the module start.
        if (!consentChecked) {
            consentChecked = true;
            appStartTime = sessionStartTime = System.currentTimeMillis();
            readIntentExtras();
            // Both counters go up by one on the first call, e.g. stored "4" becomes 5 and "5" is
            // written back.
            launchCount = incrementStoredCount("launchCount");
            sessionCount = incrementStoredCount("sessionCount");
            AdManager.initExecutors();
            AdManager.resetAdState();
            // When the check returns false, this return leaves modulesStarted false, so the next
            // initialize call starts the modules.
            if (!GDPR.runConsentCheck()) {
                return;
            }
        }
        if (modulesStarted) {
            return;
        }
        modulesStarted = true;
        // This is read from storage just before startModules, after consent has been settled.
        userAgeConsent = Utility.getStoredString("userAgeConsent", null);
        startModules();
    }

    public static void setConfiguration(DictionaryKeyValue configuration) {
        ExtensionManager.configuration = configuration;
        extensionProperties = configuration;
        adConfig = configuration;
        config = configuration;
        initParams = configuration;
    }

    public static void startModules() {
        InitTracker.startTracking();
        Utility.init();
        GDPR.applyConsent(userConsent);
        AnalyticsManager.init();
        RemoteConfig.init();
        // The hard-coded waterfall loads first and the ad manager starts after it, both on a
        // separate thread, so startModules does not wait and the later modules start meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdManager.loadHardCodedWaterfall();
                AdManager.initAdManager();
            }
        }).start();
        AppsFlyerManager.start2();
        IAP.init();
        GPGSV2.init();
        GoogleGameSyncV2.reset();
        DynamicConfigManager.init();
        DynamicLinks.init(((Activity) activity).getIntent());
        // Modules that this build does not have count as started.
        String[] absent = {"RiRC", "FlurryRC", "PlayFabRC", "PlayFabManager", "Recorder", "FirebaseInit", "Promo", "RiFeedBack", "FBManager"};
        for (String module : absent) {
            InitTracker.onModuleInitSuccess(module);
        }
        Debug.log("ExtensionManager: modules started");
        // The host callback runs on the calling thread after the other init calls return, which
        // can be before the ad thread has finished.
        if (onModulesStarted != null) {
            onModulesStarted.run();
        }
    }

    private static int incrementStoredCount(String key) {
        // Stored text that is not an integer makes parseInt throw NumberFormatException, which
        // propagates out of initialize.
        int count = Integer.parseInt(Utility.getStoredString(key, "0")) + 1;
        Utility.putStoredString(key, "" + count);
        return count;
    }

    private static void readIntentExtras() {
        intentExtras = new DictionaryKeyValue();
        // When activity is not an Activity, or the Intent has no extras, intentExtras stays empty.
        Intent intent = activity instanceof Activity ? ((Activity) activity).getIntent() : null;
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Concatenation turns each value into text, and a null value becomes "null".
                intentExtras.put(key, "" + extras.get(key));
            }
        }
    }

    public static void setCountryCode(String code) {
        countryCode = code;
    }

    public static String getInstallerSource() {
        Context c = (Context) context;
        // This returns whatever the package manager reports, which is null when no installer is
        // recorded.
        return c.getPackageManager().getInstallerPackageName(c.getPackageName());
    }

    public static void addPermissionResultListener(PermissionResultListener listener) {
        permissionResultListeners.add(listener);
    }

    private static ArrayList<LifeCycleEventListener> listeners() {
        // Dispatch iterates this copy, so a listener can add or remove listeners during a callback
        // without disturbing the loop.
        return new ArrayList<>(lifeCycleListeners);
    }

    public static void onStart() {
        for (LifeCycleEventListener l : listeners()) l.onStart();
    }

    public static void onStop() {
        for (LifeCycleEventListener l : listeners()) l.onStop();
    }

    public static void onResume(Object activity) {
        for (LifeCycleEventListener l : listeners()) l.onResume(activity);
    }

    public static void onPause(Object activity) {
        for (LifeCycleEventListener l : listeners()) l.onPause(activity);
    }

    public static void onDestroy(Object activity) {
        // The flag is set before the listeners run, so they already see the app as exited.
        isAppExited = true;
        for (LifeCycleEventListener l : listeners()) l.onDestroy(activity);
    }

    public static void onNewIntent(Object intent) {
        for (LifeCycleEventListener l : listeners()) l.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        for (LifeCycleEventListener l : listeners()) l.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This iterates a copy for the same reason as listeners().
        for (PermissionResultListener l : new ArrayList<>(permissionResultListeners)) {
            l.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
