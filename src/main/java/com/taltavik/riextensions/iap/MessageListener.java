package com.taltavik.riextensions.iap;

/**
 * Shows IAP's messages in the app's own UI instead of the extension's dialog box
 * (set as IAP.messageListener).
 */
public interface MessageListener {
    void showMessage(String title, String message);
}
