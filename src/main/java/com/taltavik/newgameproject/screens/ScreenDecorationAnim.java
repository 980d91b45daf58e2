/*
 * A frame counter runs through the enter, hold and exit phases, 110 frames in all, and update then
 * closes the screen. A tap or back closes it early. onEnter resets the counter and reads the
 * title, and onExit turns game input back on however the screen closes.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The level-start intro shown once loading is done: the level's name drops in on a banner over
 * the frozen level, stays, fades out, and gameplay starts (with input, which loading turned off).
 * A tap skips it.
 */
public class ScreenDecorationAnim extends GameplayScreen {
    public static final int ENTER_FRAMES = 20;
    public static final int HOLD_FRAMES = 70;
    public static final int EXIT_FRAMES = 20;
    public int frame;
    public String title = "";

    public ScreenDecorationAnim(int screenId, GameView view) {
        super(screenId, view);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        frame = 0;
        try {
            title = LevelInfo.getCurrentLevel().getDisplayName();
        } catch (RuntimeException e) {
            title = "";
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        InputToGameMapper.setInputEnabled(true);
    }

    @Override
    public void update() {
        frame++;
        if (frame >= ENTER_FRAMES + HOLD_FRAMES + EXIT_FRAMES) {
            closeScreen();
        }
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        closeScreen();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // enter grows from 0 to 1 over the first 20 frames. exit stays 0 until frame 90 and
        // reaches 1 at frame 110: at frame 100 exit is 0.5, so alpha is 127.
        float enter = Math.min(1f, frame / (float) ENTER_FRAMES);
        float exit = Math.max(0f, (frame - ENTER_FRAMES - HOLD_FRAMES) / (float) EXIT_FRAMES);
        int alpha = (int) (255 * (1f - exit));
        // The title starts 80 px above the top edge and slides down to 35% of the screen height,
        // with "GET READY!" 90 px below it.
        float y = -80 + (height() * 0.35f + 80) * enter;
        dim(batch, (int) (120 * (1f - exit)));
        GameplayScreen.drawCentered(batch, title, width() / 2f, y, 1.5f, 255, 255, 255, alpha);
        GameplayScreen.drawCentered(batch, "GET READY!", width() / 2f, y + 90, 1f, 255, 220, 120, alpha);
    }
}
