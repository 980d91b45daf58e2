package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The boss-fight warning: a flashing "WARNING / BOSS FIGHT!" banner over the frozen level for
 * about two seconds, then the fight (plain gameplay). A tap skips it.
 */
public class ScreenBossFight extends GameplayScreen {
    public static final int SHOW_FRAMES = 150;
    public int frame;

    public ScreenBossFight(int screenId, GameView view) {
        super(screenId, view);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        frame = 0;
    }

    @Override
    public void update() {
        frame++;
        if (frame >= SHOW_FRAMES) {
            closeScreen();
        }
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        closeScreen();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // The red band pulses twice a second.
        int pulse = (int) (90 + 60 * Math.sin(frame * Math.PI / 15));
        dim(batch, 100);
        Bitmap.drawFilledRect(batch, 0, height() * 0.35f, width(), height() * 0.3f, 160, 0, 0, pulse);
        drawCentered(batch, "WARNING", width() / 2f, height() * 0.43f, 1.2f, 255, 230, 0, 255);
        drawCentered(batch, "BOSS FIGHT!", width() / 2f, height() * 0.55f, 1.6f, 255, 255, 255, 255);
    }
}
