package com.taltavik.newgameproject.android;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The loading spinner shown over the game view. Its position in the launcher's layout is kept in
 * {@link #layoutParams}; PlatformUtilitiesAndroid moves it by setting the margins.
 */
public class ProgressSpiner extends ProgressBar {
    public static RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public ProgressSpiner(Context context) {
        super(context, null, android.R.attr.progressBarStyleLarge);
        setIndeterminate(true);
        setVisibility(INVISIBLE);
    }
}
