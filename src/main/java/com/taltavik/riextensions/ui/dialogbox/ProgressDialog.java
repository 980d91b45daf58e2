package com.taltavik.riextensions.ui.dialogbox;

/**
 * A progress box shown while something runs (the purchase spinner).
 */
public interface ProgressDialog {
    void setCancelable(boolean cancelable);

    void dismiss();
}
