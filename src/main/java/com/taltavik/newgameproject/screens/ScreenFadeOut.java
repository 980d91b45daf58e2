/*
 * Counts frames up to FADE_FRAMES while renderOverlay darkens in step, from clear at frame 0 to
 * opaque at 30. The next update after that requests the view transition.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Fades the level to black before leaving it, then opens nextViewId (level select unless set).
 */
public class ScreenFadeOut extends GameplayScreen {
    public static final int FADE_FRAMES = 30;
    public int frame;
    public int nextViewId = 505;
    public boolean leaving;

    public ScreenFadeOut(int screenId, GameView view) {
        super(screenId, view);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        frame = 0;
        leaving = false;
    }

    @Override
    public void update() {
        if (frame < FADE_FRAMES) {
            frame++;
        } else if (!leaving) {
            // The flag makes sure the transition is requested only once, since update can keep
            // running after the request.
            leaving = true;
            Game.transitionToView(nextViewId);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        dim(batch, (int) (255 * (frame / (float) FADE_FRAMES)));
    }
}
