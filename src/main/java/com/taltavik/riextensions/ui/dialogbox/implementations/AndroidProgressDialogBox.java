package com.taltavik.riextensions.ui.dialogbox.implementations;

/**
 * The Android progress box; only its listener type is used (nothing builds a progress box yet).
 */
public class AndroidProgressDialogBox {

    /**
     * Marks a screen that waits on a progress box.
     */
    public interface AndroidProgessListener {
    }
}
