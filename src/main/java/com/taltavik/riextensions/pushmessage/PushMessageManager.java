package com.taltavik.riextensions.pushmessage;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Push-message module. This build has no push service, so there is no push token: the signature
 * sent to the server tells whether notifications are on for this device and whether the user
 * consented.
 */
public class PushMessageManager {

    public static boolean gdprConsent;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    /**
     * A null ctx means the host Activity.
     */
    public static String getNotificationSignature(Object ctx) {
        Context context = (Context) (ctx != null ? ctx : ExtensionManager.activity);
        boolean enabled = true;
        if (Build.VERSION.SDK_INT >= 24) {
            enabled = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        }
        return "notifications_" + (enabled ? "on" : "off") + "_consent_" + gdprConsent;
    }
}
