/*
 * Shows the splash bitmap with a blinking prompt whose timing comes from frame, which update
 * counts up. The first tap moves to view 505, back exits the app, and disposeResources releases
 * the bitmap.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Title view (540): the splash picture with a blinking "TAP TO START"; a tap opens the level
 * select (505), back leaves the app.
 */
public class ViewTitle extends GameView {

    public Bitmap background;
    public int frame;
    /**
     * Set by the first tap, so further taps before the transition completes do not request view
     * 505 again.
     */
    public boolean started;

    public ViewTitle() {
        super(540);
        background = new Bitmap("Images/GUI/splashScreen.png");
    }

    @Override
    public void update() {
        // Counts rendered updates and is never reset. Its only use is the blink phase, frame % 60.
        frame++;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // Null after disposeResources, so drawing is skipped instead of using a released bitmap.
        if (background != null) {
            Bitmap.drawBitmap(batch, background, 0, 0);
        }
        GameFont font = Game.fontWhite != null ? Game.fontWhite : Game.fontGameplay;
        // Blinks: shown for 40 frames out of 60.
        if (font != null && frame % 60 < 40) {
            font.drawStringCentered(batch, "TAP TO START", GameManager.viewWidth / 2f, GameManager.viewHeight * 0.85f, 1.2f);
        }
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        if (!started) {
            started = true;
            Game.transitionToView(505);
        }
    }

    @Override
    public void onBackPressed() {
        PlatformService.exitApp();
    }

    @Override
    public void disposeResources() {
        super.disposeResources();
        if (background != null) {
            background.dispose();
        }
        // Cleared even when it was already null, which leaves renderOverlay's null check as the
        // guard.
        background = null;
    }
}
