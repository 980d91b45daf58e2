/*
 * Resolves the link that opened the app through Firebase Dynamic Links. On success,
 * LinkFoundListener collects the link's query parameters into a DictionaryKeyValue and starts a
 * thread. That thread waits for the shared static listener and then delivers the link and its
 * parameters to it. The game may set the listener before or after init. If no listener is set in
 * time, or no link was found, nothing is delivered.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Deep-link front: reads the link that opened the app and hands it, with its query parameters, to
 * the game's DeepLinkListener (LinkFoundListener does the delivery).
 */
public class DynamicLinks {

    /**
     * Runs on the waiting thread started by LinkFoundListener, not on the main thread.
     */
    public interface DeepLinkListener {
        void onDeepLinkReceived(Uri link, DictionaryKeyValue queryParams);
    }

    public static DeepLinkListener listener;

    public static void init(Intent intent) {
        // Only success is handled, so a failed lookup delivers nothing and logs nothing.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(new LinkFoundListener());
    }

    public static void log(String message) {
        Debug.log("DynamicLinks>> " + message);
    }

    public static DeepLinkListener getListener() {
        return listener;
    }

    public static void setListener(DeepLinkListener deepLinkListener) {
        listener = deepLinkListener;
    }

    public static final class LinkFoundListener implements OnSuccessListener<PendingDynamicLinkData>
    {
        @Override
        public void onSuccess(final PendingDynamicLinkData obj) {
            Uri link;
            // A null result means the intent carried no dynamic link; the link stays null and
            // nothing is delivered.
            if (obj != null) {
                link = obj.getLink();
            }
            else {
                link = null;
            }
            DynamicLinks.log("Link Found");
            DynamicLinks.log("deep link =   " + link);
            final DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            if (link != null) {
                // A parameter repeated in the query keeps only its first value, since
                // getQueryParameter returns the first one.
                for (final String s : link.getQueryParameterNames()) {
                    dictionaryKeyValue.put(s, link.getQueryParameter(s));
                }
                final Uri deepLink = link;
                // Waits up to five seconds for a listener before delivering the link
                new Thread(new Runnable() {
                    public int attempts = 0;
                    public int maxAttempts = 5;

                    @Override
                    public void run() {
                        // With no listener, attempts goes from 0 to 5 over five one-second sleeps,
                        // and the check at 5 ends the loop.
                        while (DynamicLinks.getListener() == null) {
                            if (this.attempts >= this.maxAttempts) {
                                break;
                            }
                            ++this.attempts;
                            Utility.sleepMillis(1000);
                        }
                        // Checked again because the loop also ends when the wait runs out; if the
                        // listener is still null, the link is dropped.
                        if (DynamicLinks.getListener() != null) {
                            DynamicLinks.getListener().onDeepLinkReceived(deepLink, dictionaryKeyValue);
                        }
                    }
                }).start();
            }
        }
    }
}
