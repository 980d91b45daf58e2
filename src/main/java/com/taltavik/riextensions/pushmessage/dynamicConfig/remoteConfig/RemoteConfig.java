package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.InitTracker;

/**
 * Activates the remote config values and tells the listener once. The listener may be set before
 * or after init finishes; either way it gets exactly one call, on the thread that completes the
 * pair.
 */
public class RemoteConfig {

    public interface RemoteConfigListener {
        void onRemoteConfigFetchSuccess();

        void onRemoteConfigFetchFailed();
    }

    public static RemoteConfigListener listener;
    public static boolean fetchFinished;
    public static boolean fetchSucceeded;
    public static boolean resultDelivered;

    public static void setListener(RemoteConfigListener remoteConfigListener) {
        synchronized (RemoteConfig.class) {
            listener = remoteConfigListener;
        }
        deliverResult();
    }

    public static void init() {
        boolean success = false;
        try {
            FirebaseRemoteConfigImpl.activate();
            success = true;
            // The tracker runs while the extensions start (Android); the desktop start has none.
            if (InitTracker.pendingModules != null) InitTracker.onModuleInitSuccess("FirebaseRC");
        } catch (Exception e) {
            e.printStackTrace();
            InitTracker.onModuleInitFailed("FirebaseRC");
        }
        synchronized (RemoteConfig.class) {
            fetchSucceeded = success;
            fetchFinished = true;
        }
        deliverResult();
    }

    /**
     * The listener is called outside the lock, so a slow listener does not hold up the other
     * thread.
     */
    public static void deliverResult() {
        RemoteConfigListener target;
        synchronized (RemoteConfig.class) {
            if (!fetchFinished || listener == null || resultDelivered) {
                return;
            }
            resultDelivered = true;
            target = listener;
        }
        if (fetchSucceeded) {
            target.onRemoteConfigFetchSuccess();
        } else {
            target.onRemoteConfigFetchFailed();
        }
    }
}
