/*
 * Starts the Android game at level select, sends the launcher a back key press and release, and
 * runs frames so the game handles it. It then checks that the activity is not finishing and that
 * exactly one dialog, with id 123, is open on the current canvas.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.starts.AndroidGLHost;
import com.taltavik.newgameproject.starts.AndroidGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the Android start: back on level select asks before exiting, and the activity stays open. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    @Test
    public void backOnLevelSelectOpensTheExitDialogAndTheActivityStaysOpen() {
        // Saves 7 as the last unlocked level, answers the age dialog with 18+, and waits until the
        // extensions start and level select shows.
        AndroidLauncher launcher = AndroidGame.startToLevelSelect(7);
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Each frame renders on the test thread and then idles the main looper, so the key reaches
        // the game and the dialog can open.
        AndroidGLHost.runFrames(launcher, 3);

        assertFalse(launcher.isFinishing());
        assertEquals(1, GameManager.currentCanvas.getDialogBoxes().size());
        assertEquals(123, GameManager.currentCanvas.getDialogBoxes().get(0).dialogId);
    }
}
