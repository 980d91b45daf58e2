package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A spinner with a message, built and shown on the main thread.
 */
public class AndroidProgressDialogBox implements ProgressDialog {

    /**
     * Marks a screen that waits on a progress box.
     */
    public interface AndroidProgessListener {
    }

    public final String message;
    public android.app.ProgressDialog dialog;
    public boolean cancelable = true;

    public AndroidProgressDialogBox(String message) {
        this.message = message;
    }

    public void show() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog = new android.app.ProgressDialog((Context) ExtensionManager.activity);
                dialog.setIndeterminate(true);
                dialog.setMessage(message);
                dialog.setCancelable(cancelable);
                dialog.show();
            }
        });
    }

    @Override
    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.setCancelable(cancelable);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
