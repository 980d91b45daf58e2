package com.taltavik.riextensions.ui.webView.implementations;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A promo or native ad WebView over ExtensionManager.gameLayout; instance is the one on screen, if
 * any.
 */
public class PromoAdView extends WebView {
    public static PromoAdView instance;

    public PromoAdView(Context context) {
        super(context);
    }

    /**
     * Takes the view off the game layout on the main thread and lets native downloads go on.
     */
    public void close() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) ExtensionManager.gameLayout).removeView(PromoAdView.this);
                AdManager.setNativeAdState(AdManager.AdStates.notshowing);
            }
        });
    }
}
