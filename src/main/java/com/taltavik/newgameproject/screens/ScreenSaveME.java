package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * "Save me": when the level is lost the player may pay coins to continue. The price comes from
 * setPrice (Player reads it from Game.configJson per attempt), which also opens this screen as
 * ViewGameplay.reviveScreen. CONTINUE pays and revives the player; NO THANKS, back or the
 * countdown running out opens the game-over screen.
 */
public class ScreenSaveME extends GameplayScreen {
    public static final int SCREEN_ID = 408;
    /** Seconds to decide, counted in frames. */
    public static final int COUNTDOWN_FRAMES = 5 * 60;

    public static int price = 100;

    public TextButton continueButton;
    public TextButton declineButton;
    public TextButton[] buttons;
    public int frame;

    public ScreenSaveME(int screenId, GameView view) {
        super(screenId, view);
        continueButton = new TextButton("CONTINUE", width() / 2f, height() * 0.55f, 360, 80);
        declineButton = new TextButton("NO THANKS", width() / 2f, height() * 0.70f, 360, 70);
        buttons = new TextButton[]{continueButton, declineButton};
    }

    /** Sets the price of this attempt and offers it. */
    public static void setPrice(int attemptPrice) {
        price = attemptPrice;
        if (ViewGameplay.reviveScreen == null) {
            ViewGameplay.reviveScreen = new ScreenSaveME(SCREEN_ID, ViewGameplay.instance);
        }
        ViewGameplay.requestScreen(ViewGameplay.reviveScreen);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        frame = 0;
        pressedButton = null;
    }

    @Override
    public void update() {
        frame++;
        if (frame >= COUNTDOWN_FRAMES) {
            decline();
        }
    }

    public void accept() {
        // Paid in the cafe's coins (the HUD's and the level-clear total).
        if (ScoreManager.getTotalCoins() < price) {
            SoundManager.playSoundSimple(152, false);
            return;
        }
        ScoreManager.removeCoins(price);
        Player player = ViewGameplay.getPlayer();
        if (player != null) {
            player.respawn();
        }
        closeScreen();
    }

    public void decline() {
        ViewGameplay.requestScreen(ViewGameplay.nextLevelScreen);
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        pressedButton = hit(buttons, x, y);
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        TextButton released = hit(buttons, x, y);
        if (released != null && released == pressedButton) {
            if (released == continueButton) {
                accept();
            } else {
                decline();
            }
        }
        pressedButton = null;
    }

    @Override
    public void onBackPressed() {
        decline();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        dim(batch, 170);
        int secondsLeft = Math.max(0, (COUNTDOWN_FRAMES - frame + 59) / 60);
        drawCentered(batch, "SAVE ME?", width() / 2f, height() * 0.25f, 1.6f, 255, 255, 255, 255);
        drawCentered(batch, "Continue for " + price + " coins", width() / 2f, height() * 0.37f, 1f, 255, 220, 120, 255);
        drawCentered(batch, "" + secondsLeft, width() / 2f, height() * 0.45f, 1.2f, 255, 255, 255, 255);
        continueButton.label = ScoreManager.getTotalCoins() >= price ? "CONTINUE" : "NOT ENOUGH COINS";
        continueButton.draw(batch, pressedButton == continueButton);
        declineButton.draw(batch, pressedButton == declineButton);
    }
}
