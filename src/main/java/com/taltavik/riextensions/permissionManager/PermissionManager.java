package com.taltavik.riextensions.permissionManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.GDPR;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The GDPR consent prompt: a dialog that shows the privacy page and asks to accept or decline.
 * The answer becomes ExtensionManager.userConsent, is stored as "userConsent" and is passed on to
 * the modules.
 */
public class PermissionManager {

    public static final int DIALOG_ID = 2001;

    public static void showPermissionDialog(String url, boolean fromSettings) {
        openPermissionPage(url, fromSettings);
    }

    /**
     * fromSettings is false on the first run, when initialization waits for the answer, and true
     * when the player opens the page again later (privacy button).
     */
    public static void openPermissionPage(String url, final boolean fromSettings) {
        DialogboxManager.showDialog(DIALOG_ID, "Privacy",
                "We use your data to personalise ads and to improve the game. Our privacy policy: " + url + "\n\nDo you accept?",
                url, new String[]{"Accept", "Decline"},
                new Runnable[]{answer(true, fromSettings), answer(false, fromSettings)}, null);
    }

    private static Runnable answer(final boolean consent, final boolean fromSettings) {
        return new Runnable() {
            @Override
            public void run() {
                ExtensionManager.userConsent = consent;
                Utility.putStoredString("userConsent", "" + consent);
                if (fromSettings) {
                    GDPR.applyConsent(consent);
                } else {
                    // Initialization was waiting for this answer; it applies the consent itself
                    // when it starts the modules.
                    ExtensionManager.initialize(ExtensionManager.context, ExtensionManager.configuration);
                }
            }
        };
    }
}
