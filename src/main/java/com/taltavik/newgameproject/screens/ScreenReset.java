/*
 * Shows a YES/NO prompt over the dimmed level. A press is recorded on tap and acted on only when
 * released over the same button. YES calls ViewGameplay.quitToMenu(false), while NO and back call
 * closeScreen.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Asks whether to restart the level: YES starts it again from the beginning, NO (or back)
 * returns to the game.
 */
public class ScreenReset extends GameplayScreen {
    public TextButton yesButton;
    public TextButton noButton;

    public ScreenReset(int screenId, GameView view) {
        super(screenId, view);
        // The buttons sit side by side at 40% and 60% of the width, both 60% of the way down.
        yesButton = new TextButton("YES", width() * 0.4f, height() * 0.6f, 200, 80);
        noButton = new TextButton("NO", width() * 0.6f, height() * 0.6f, 200, 80);
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        // A new two-button array is built on each tap and each release.
        pressedButton = hit(new TextButton[]{yesButton, noButton}, x, y);
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        TextButton released = hit(new TextButton[]{yesButton, noButton}, x, y);
        // Releasing over the other button or over empty space only clears the press.
        if (released != null && released == pressedButton) {
            if (released == yesButton) {
                ViewGameplay.quitToMenu(false);
            } else {
                closeScreen();
            }
        }
        pressedButton = null;
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        dim(batch, 160);
        drawCentered(batch, "RESTART LEVEL?", width() / 2f, height() * 0.35f, 1.3f, 255, 255, 255, 255);
        drawCentered(batch, "Your progress in this level will be lost.", width() / 2f, height() * 0.45f, 0.8f, 230, 230, 230, 255);
        yesButton.draw(batch, pressedButton == yesButton);
        noButton.draw(batch, pressedButton == noButton);
    }
}
