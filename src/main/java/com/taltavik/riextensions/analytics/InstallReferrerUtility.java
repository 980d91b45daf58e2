/*
 * Fetches the Play install referrer off the main thread and logs it as a "campaign_referrer"
 * analytics event. initAndRequest resets the singleton, replaces the single-thread executor and
 * starts a thread that builds the client and connects. Listener callbacks move their work onto
 * that executor. On success, comparePlayReferrer reads the referrer while still connected and
 * stores it under "campaignReferrer" if nothing is stored yet. Every setup result then ends the
 * connection, logs the campaign event and marks setup finished. A disconnect retries once through
 * the static retryCount before falling back to logging.
 */
package com.taltavik.riextensions.analytics;

import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallReferrerUtility {

    /**
     * Built in onReferrerInit and replaced on each retry; startConnection and comparePlayReferrer
     * both read this field, so they act on the most recently built client.
     */
    public InstallReferrerClient referrerClient;

    /**
     * initAndRequest clears this so the next getInstance runs the constructor, which also resets
     * the shared static retry and setup state.
     */
    public static InstallReferrerUtility instance;
    /**
     * Serializes all listener work; it is replaced on every initAndRequest, and shutdown on the
     * old one still lets its queued tasks run.
     */
    public static ExecutorService executor;
    public static boolean setupFinished;
    /**
     * One retry: the first disconnect consumes it, and a second disconnect falls through to
     * logging.
     */
    public static int retryCount = 1;
    /**
     * "NA" means no referrer was found; logCampaignReferrer treats it, in any letter case, the
     * same as null.
     */
    public String referrer = "NA";


    /**
     * Resets static fields, so creating an instance restarts the retry budget and the setup flag
     * for the whole class.
     */
    public InstallReferrerUtility() {
        retryCount = 1;
        setupFinished = false;
    }

    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    /**
     * The instance is cleared before the executor is swapped, so the new thread's getInstance
     * builds a fresh object that the callbacks will see.
     */
    public static void initAndRequest() {
        try {
            instance = null;
            if (executor != null) {
                executor.shutdown();
            }
            executor = Executors.newSingleThreadExecutor();
            // Only connection setup runs on this thread; the client's callbacks hand their work to
            // the executor instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e("CampaignReceiver", "Init on non ui thread...,Is on main thread " + Utility.isMainThread());
                    getInstance().onReferrerInit();
                    Log.e("CampaignReceiver", "Request Complete...,Is on main thread " + Utility.isMainThread());
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void fetchReferrer() {
        initAndRequest();
    }

    public final void onReferrerInit(){
        // The client is bound to the extension-wide context held in ExtensionManager.context.
        referrerClient = InstallReferrerClient.newBuilder((android.content.Context) com.taltavik.riextensions.ExtensionManager.context).build();
        startConnection();
    }

    public final void startConnection() {
        try {
            referrerClient.startConnection(createStateListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null AppsFlyer attribution always wins over the locally held referrer.
     */
    public String getReferrer(){
        if(AppsFlyerManager.getInstance().getAttribution() != null){
            return AppsFlyerManager.getInstance().getAttribution();
        }
        return referrer;
    }

    public final void logCampaignReferrer() {
        try {
            // Read before branching; the first branch overwrites this stored value, but the branch
            // logic keeps using the copy read here.
            String campaignData = Storage.getValue("campaignReferrer", null);
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            // A real referrer is saved under the key that comparePlayReferrer also writes and is
            // sent as referrerUrl without being split into utm fields.
            if (getReferrer() != null && !getReferrer().equalsIgnoreCase("NA")) {
                Storage.saveValue("campaignReferrer", getReferrer());
                dictionaryKeyValue.put("referrerUrl", getReferrer());
            } else if (campaignData != null && !campaignData.isEmpty()) {
                String[] data;
                // For example, "utm_source=g&campaign=x" is split on '&', while
                // "utm_source=g,campaign=x" has no '&' and is split on ','.
                if (campaignData.contains("&")) {
                    data = campaignData.split("&");
                } else {
                    data = campaignData.split(",");
                }
                if (data.length > 0) {
                    for (String s : data) {
                        // Only exact key=value pairs are used; "flag" or "a=b=c" give a part count
                        // other than two and are skipped.
                        String[] parts = s.split("=");
                        if (parts.length == 2) {
                            String key = parts[0];
                            String value = parts[1];
                            if(key != null && value != null){
                                // Alternate keys map onto the utm names: network_id becomes
                                // utm_source, campaign becomes utm_campaign and campaign_id
                                // becomes utm_term; any other key is ignored.
                                switch (key) {
                                    case "utm_source":
                                    case "network_id":
                                        dictionaryKeyValue.put("utm_source", value);
                                        break;
                                    case "utm_campaign":
                                    case "campaign":
                                        dictionaryKeyValue.put("utm_campaign", value);
                                        break;
                                    case "utm_term":
                                    case "campaign_id":
                                        dictionaryKeyValue.put("utm_term", value);
                                        break;
                                }
                            }
                        }
                        // Runs for every segment, but the value is always the whole stored string,
                        // so later calls to getReferrer return it.
                        referrer = campaignData;
                    }
                    // The raw stored string is sent alongside whatever utm fields were parsed from
                    // it.
                    dictionaryKeyValue.put("referrerUrl", campaignData);
                }
            } else {
                // No referrer and nothing stored: placeholder "others" values are sent. Because
                // "others" is not "NA", a later call takes the first branch and stores it.
                dictionaryKeyValue.put("utm_source", "others");
                dictionaryKeyValue.put("utm_campaign", "others");
                dictionaryKeyValue.put("utm_medium", "others");
                dictionaryKeyValue.put("utm_term", "others");
                dictionaryKeyValue.put("referrerUrl", "null");
                referrer = "others";
            }

            // As written, isAlreadyLogged returns false and shouldForceLog returns true, so each
            // call logs the event unless a subclass overrides them.
            if(!isAlreadyLogged() || shouldForceLog()){
                Log.e("CampaignReceiver","Campaign_Referrer_Logged");
                AnalyticsManager.logEvent("campaign_referrer", dictionaryKeyValue, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean isAlreadyLogged(){
        return false;
    }
    public boolean shouldForceLog(){
        return true;
    }

    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int i) {
                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only OK reads the referrer. The other codes fall through to the
                                // common steps below, so the campaign event is still logged when
                                // the service is unavailable or unsupported.
                                switch (i) {
                                    case InstallReferrerClient.InstallReferrerResponse.OK:
                                        try {
                                            Log.e("CampaignReceiver","Is on main thread " + Utility.isMainThread());
                                            comparePlayReferrer();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                        break;
                                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                        break;
                                }
                                // The connection is closed before logging. setSetupFinished comes
                                // last so that a later disconnect callback skips a second log.
                                getReferrerClient(InstallReferrerUtility.this).endConnection();
                                logCampaignReferrer();
                                setSetupFinished(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.e("CampaignReceiver","Is on main thread..disconneced" + Utility.isMainThread());
                                getReferrerClient(InstallReferrerUtility.this).endConnection();
                                // With retryCount starting at 1, the first disconnect decrements
                                // it to 0 and rebuilds the client. A second disconnect logs the
                                // campaign only if setup never finished.
                                if (getRetryCount() > 0) {
                                    decrementRetryCount();
                                    InstallReferrerUtility.this.onReferrerInit();
                                } else if(!isSetupFinished()) {
                                    triggerLogCampaign(InstallReferrerUtility.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    public static ExecutorService getExecutor(){
        return executor;
    }
    public static boolean isSetupFinished() {
        return setupFinished;
    }
    public static int getRetryCount() {
        return retryCount;
    }
    public static int decrementRetryCount() {
        // Post-decrement: returns the count before it drops, for example 1 while retryCount
        // becomes 0.
        return retryCount--;
    }
    public static boolean setSetupFinished(boolean setupFinished) {
        InstallReferrerUtility.setupFinished = setupFinished;
        return setupFinished;
    }
    public static void triggerStartConnection(InstallReferrerUtility utility) {
        utility.startConnection();
    }
    public static void triggerLogCampaign(InstallReferrerUtility utility) {
        utility.logCampaignReferrer();
    }
    public static void triggerComparePlayReferrer(InstallReferrerUtility utility) {
        utility.comparePlayReferrer();
    }
    public static InstallReferrerClient getReferrerClient(InstallReferrerUtility utility) {
        return utility.referrerClient;
    }


    /**
     * Must run while the client is still connected, which is why the OK case calls it before
     * endConnection. A value already stored takes precedence, and a mismatch is only logged.
     */
    public final void comparePlayReferrer() {
        try {
            ReferrerDetails  response = referrerClient.getInstallReferrer();
            String playReferrerData = response.getInstallReferrer();
            if(playReferrerData != null){
                String storedData = Storage.getValue("campaignReferrer", null);
                if(storedData != null && !storedData.isEmpty()){
                    if(playReferrerData.equalsIgnoreCase(storedData)){
                        Log.e("CampaignReceiver"," Both Utilities successful");
                    }else {
                        Log.e("CampaignReceiver"," Utility 1 : " + storedData);
                        Log.e("CampaignReceiver"," Utility 2 : " + playReferrerData);
                    }
                }else {
                    // Stored so that the logCampaignReferrer call that follows can parse it from
                    // the stored-string branch when getReferrer still returns "NA".
                    Storage.saveValue("campaignReferrer", playReferrerData);
                    Log.e("CampaignReceiver","Utility 1 failed but playReferrer succeeded with campaign_data " + playReferrerData);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
