/*
 * Plays a video into the game layout, then ends it through the VideoView's completion listener.
 * The test checks that the view is added while playing and removed when playback ends.
 */
package com.taltavik.riextensions.ui.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CinematicVideoViewTest {

    @Test
    public void playingFromStartUntilTheVideoEnds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        RelativeLayout gameLayout = new RelativeLayout(a);
        a.setContentView(gameLayout);
        // playVideo is expected to add its view to this layout, so the child count goes from 0 to
        // 1 and back.
        ExtensionManager.gameLayout = gameLayout;

        CinematicVideoView.playVideo("/sdcard/intro.mp4", true, false);
        assertTrue(CinematicVideoView.isPlaying());
        assertEquals(1, gameLayout.getChildCount());

        // Calling the shadow's completion listener acts as the video reaching its end; null is
        // passed in place of the MediaPlayer.
        shadowOf(CinematicVideoView.instance.videoView).getOnCompletionListener().onCompletion(null);
        assertFalse(CinematicVideoView.isPlaying());
        assertEquals(0, gameLayout.getChildCount());
    }
}
