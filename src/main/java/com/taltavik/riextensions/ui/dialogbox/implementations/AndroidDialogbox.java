package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;

/**
 * An AlertDialog with up to three buttons: index 0 is the positive button, 1 the negative and 2
 * the neutral one. With buttons it cannot be cancelled, so it ends with a button press. show() must run on the
 * main thread. A page URL, when set, is shown in a WebView between the message and the buttons.
 */
public class AndroidDialogbox {
    public final int id;
    public final String title;
    public final String message;
    public final String[] buttons;
    public final DialogboxListener listener;
    public String page;
    public AlertDialog dialog;

    public AndroidDialogbox(int id, String title, String message, String[] buttons, DialogboxListener listener) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.buttons = buttons;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) ExtensionManager.activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(buttons == null || buttons.length == 0);
        if (page != null) {
            WebView webView = new WebView((Context) ExtensionManager.activity);
            webView.loadUrl(page);
            builder.setView(webView);
        }
        if (buttons != null) {
            if (buttons.length > 0) {
                builder.setPositiveButton(buttons[0], onClick(0));
            }
            if (buttons.length > 1) {
                builder.setNegativeButton(buttons[1], onClick(1));
            }
            if (buttons.length > 2) {
                builder.setNeutralButton(buttons[2], onClick(2));
            }
        }
        dialog = builder.show();
    }

    private DialogInterface.OnClickListener onClick(final int index) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onButtonClicked(id, index, null);
                }
            }
        };
    }
}
