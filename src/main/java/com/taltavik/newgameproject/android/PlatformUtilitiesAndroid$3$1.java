package com.taltavik.newgameproject.android;

import android.content.DialogInterface;
import android.widget.EditText;

import com.taltavik.platform.GameGDX;

public class PlatformUtilitiesAndroid$3$1 implements DialogInterface.OnClickListener {
    public final PlatformUtilitiesAndroid$3 this$1;
    public final EditText input;

    public PlatformUtilitiesAndroid$3$1(PlatformUtilitiesAndroid$3 outer, EditText editText) {
        this.this$1 = outer;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // The flag and the text are set before the event is forwarded, so a handler that reads
        // them sees the new values.
        this.this$1.this$0.inputText = this.input.getText().toString();
        PlatformUtilitiesAndroid platformUtilitiesAndroid = this.this$1.this$0;
        platformUtilitiesAndroid.inputReceived = true;
        String str = platformUtilitiesAndroid.inputText;
        // Empty or whitespace-only text is forwarded as null, so listeners get a single form for
        // no input.
        if (str == null || !str.trim().equals("")) {
            GameGDX.instance.forwardEvent(this.this$1.val$id, this.this$1.this$0.inputText);
        } else {
            GameGDX.instance.forwardEvent(this.this$1.val$id, null);
        }
    }
}
