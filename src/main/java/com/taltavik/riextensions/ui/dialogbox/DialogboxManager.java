package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.ui.dialogbox.implementations.DesktopDialogbox;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Shows dialogs on the main thread. Button i runs runnables[i] if there is one, then tells the
 * listener. Both arrays' runnables and the listener may be null. Without an Android host (the
 * desktop start) the dialog is a Swing one and its page opens in the browser.
 */
public class DialogboxManager {

    public static void showDialog(final int requestCode, final String title, final String message, final String[] buttons,
                                  final Runnable[] runnables, final DialogboxListener listener) {
        showDialog(requestCode, title, message, null, buttons, runnables, listener);
    }

    /** page: the URL of a page the dialog shows above its buttons, or null. */
    public static void showDialog(final int requestCode, final String title, final String message, final String page, final String[] buttons,
                                  final Runnable[] runnables, final DialogboxListener listener) {
        final DialogboxListener onButton = new DialogboxListener() {
            @Override
            public void onButtonClicked(int dialogId, int buttonIndex, Runnable[] unused) {
                if (runnables != null && buttonIndex < runnables.length && runnables[buttonIndex] != null) {
                    runnables[buttonIndex].run();
                }
                if (listener != null) {
                    listener.onButtonClicked(dialogId, buttonIndex, runnables);
                }
            }
        };
        if (ExtensionManager.activity == null) {
            if (page != null) {
                DesktopDialogbox.browse(page);
            }
            DesktopDialogbox.show(requestCode, title, message, buttons, onButton);
            return;
        }
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AndroidDialogbox dialogbox = new AndroidDialogbox(requestCode, title, message, buttons, onButton);
                dialogbox.page = page;
                dialogbox.show();
            }
        });
    }
}
