/*
 * Plays a video full screen over the game layout and removes itself when done. playVideo sets the
 * static playing flag at once and then, on the main thread, builds the view, which saves and
 * replaces the requested orientation, attaches it to ExtensionManager.gameLayout and starts
 * playback. close undoes those steps and clears the statics. Completion closes the view straight
 * away unless lockOnCompletion is set, in which case a later tap closes it. A playback error
 * closes it in either case.
 */
package com.taltavik.riextensions.ui.Video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A full-screen video over the game layout. isPlaying() is true from playVideo until the view is
 * removed, so the game ignores touches meanwhile. With lockOnCompletion the last frame stays up
 * after the end until the player taps it.
 */
public class CinematicVideoView extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

    /**
     * Volatile so that a write on one thread is seen on the others: playVideo sets it on the
     * calling thread, and close clears it on the main thread.
     */
    public static volatile boolean playing;
    /**
     * Set on the main thread in playVideo and cleared in close, so it is null whenever no video
     * view is attached.
     */
    public static CinematicVideoView instance;

    public final VideoView videoView;
    public final boolean lockOnCompletion;
    /**
     * Read before the constructor requests a new orientation, so close can put the activity back
     * as it was.
     */
    public final int previousOrientation;
    /**
     * Set by onCompletion; onClick closes only once this is true, so taps during playback do
     * nothing.
     */
    public boolean completed;

    public CinematicVideoView(Context context, String path, boolean landscape, boolean lockOnCompletion) {
        super(context);
        this.lockOnCompletion = lockOnCompletion;
        setBackgroundColor(Color.BLACK);
        setOnClickListener(this);

        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, params);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoPath(path);

        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        previousOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * path is a file path or URL. May be called from any thread.
     */
    public static void playVideo(final String path, final boolean landscape, final boolean lockOnCompletion) {
        // Set before the post, so isPlaying is already true while the main thread has yet to build
        // the view.
        playing = true;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Views are built and attached here because the Android UI must be changed on the
                // main thread.
                instance = new CinematicVideoView((Context) ExtensionManager.activity, path, landscape, lockOnCompletion);
                ((RelativeLayout) ExtensionManager.gameLayout).addView(instance, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                instance.videoView.start();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        if (!lockOnCompletion) {
            close();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion as well.
        close();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (completed) {
            close();
        }
    }

    /**
     * Runs in reverse order of playVideo: detach, restore orientation, then clear instance and
     * playing, so isPlaying turns false only after the view is gone.
     */
    public void close() {
        ((RelativeLayout) getParent()).removeView(this);
        ((Activity) getContext()).setRequestedOrientation(previousOrientation);
        instance = null;
        playing = false;
    }
}
