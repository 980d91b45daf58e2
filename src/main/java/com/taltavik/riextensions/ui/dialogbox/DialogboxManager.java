package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Shows dialogs on the main thread. Button i runs runnables[i] if there is one, then tells the
 * listener. Both arrays' runnables and the listener may be null.
 */
public class DialogboxManager {

    public static void showDialog(final int requestCode, final String title, final String message, final String[] buttons,
                                  final Runnable[] runnables, final DialogboxListener listener) {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AndroidDialogbox(requestCode, title, message, buttons, new DialogboxListener() {
                    @Override
                    public void onButtonClicked(int dialogId, int buttonIndex, Runnable[] unused) {
                        if (runnables != null && buttonIndex < runnables.length && runnables[buttonIndex] != null) {
                            runnables[buttonIndex].run();
                        }
                        if (listener != null) {
                            listener.onButtonClicked(dialogId, buttonIndex, runnables);
                        }
                    }
                }).show();
            }
        });
    }
}
