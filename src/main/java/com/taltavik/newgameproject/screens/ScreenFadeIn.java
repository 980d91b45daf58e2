package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Fades the level in from black (used instead of the loading screen when the profile skips it),
 * then hands over to plain gameplay. With no level loaded yet it opens the loading screen.
 */
public class ScreenFadeIn extends GameplayScreen {
    /** Frames of the fade (0.5 s at 60 fps). */
    public static final int FADE_FRAMES = 30;
    public int frame;

    public ScreenFadeIn(int screenId, GameView view) {
        super(screenId, view);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        frame = 0;
    }

    @Override
    public void update() {
        if (PolygonMap.getInstance() == null) {
            ViewGameplay.showLoadingScreen();
            return;
        }
        frame++;
        if (frame >= FADE_FRAMES) {
            closeScreen();
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        dim(batch, (int) (255 * (1f - frame / (float) FADE_FRAMES)));
    }
}
