package com.taltavik.riextensions.ui.dialogbox;

/**
 * Told which button of a dialog was pressed.
 */
public interface DialogboxListener {
    void onButtonClicked(int dialogId, int buttonIndex, Runnable[] runnables);
}
