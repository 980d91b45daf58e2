package com.taltavik.newgameproject.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The UI-thread task of PlatformUtilitiesAndroid.showInputDialog: an AlertDialog with the title
 * and one text field. OK hands the text to PlatformUtilitiesAndroid$3$1, which forwards it to the
 * game under the dialog id; Cancel closes the dialog without an answer.
 */
public class PlatformUtilitiesAndroid$3 implements Runnable {
    public final PlatformUtilitiesAndroid this$0;
    public final String val$title;
    public final int val$id;

    public PlatformUtilitiesAndroid$3(PlatformUtilitiesAndroid outer, String title, int id) {
        this.this$0 = outer;
        this.val$title = title;
        this.val$id = id;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlatformUtilitiesAndroid.context);
        builder.setTitle(val$title);
        EditText input = new EditText(PlatformUtilitiesAndroid.context);
        builder.setView(input);
        builder.setPositiveButton("OK", new PlatformUtilitiesAndroid$3$1(this, input));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }
}
