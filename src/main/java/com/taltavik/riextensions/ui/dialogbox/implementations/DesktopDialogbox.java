package com.taltavik.riextensions.ui.dialogbox.implementations;

import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.utilities.Debug;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Dialogs and pages of a run without an Android host (the desktop start): a Swing dialog on its
 * own thread, whose button index goes to the listener (closing it answers nothing), and pages in
 * the system browser. Loaded only there.
 */
public class DesktopDialogbox {

    public static void show(final int id, final String title, final String message, final String[] buttons, final DialogboxListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] options = buttons == null || buttons.length == 0 ? new String[]{"OK"} : buttons;
                    int choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION,
                            JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    if (choice >= 0 && listener != null) {
                        listener.onButtonClicked(id, choice, null);
                    }
                } catch (Throwable t) {
                    Debug.log("Dialog not shown (" + t + "): " + title + " - " + message);
                }
            }
        }, "Dialog" + id);
        thread.setDaemon(true);
        thread.start();
    }

    public static void browse(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Throwable t) {
            Debug.log("No browser for " + url + " (" + t + ")");
        }
    }
}
