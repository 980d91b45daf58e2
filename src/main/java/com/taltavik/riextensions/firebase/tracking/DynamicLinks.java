package com.taltavik.riextensions.firebase.tracking;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Deep-link front: reads the link that opened the app and hands it, with its query parameters, to
 * the game's DeepLinkListener (DynamicLinks$2 does the delivery).
 */
public class DynamicLinks {

    public interface DeepLinkListener {
        void onDeepLinkReceived(Uri link, DictionaryKeyValue queryParams);
    }

    public static DeepLinkListener listener;

    public static void init(Intent intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(new DynamicLinks$2());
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
}
