/*
 * The three buttons are placed once, at construction, from the view size. A tap records the button
 * under the finger, and the action runs only if the pointer is released over that same button.
 * onEnter clears the pressed state and pauses music, and onExit resumes it, so music returns
 * however the screen closes. Back acts as RESUME.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The in-game pause menu (the HUD pause button, the back key, a lost controller): RESUME,
 * RESTART and QUIT over the frozen level. Restarting a campaign level that costs stamina spends
 * it, or opens the stamina recharge popup (ScreenPauseRestart) when there is not enough. QUIT asks
 * first (Constants.QUIT_DIALOG_ID; ViewGameplay acts on the answer).
 */
public class ScreenPause extends GameplayScreen {
    public TextButton resumeButton;
    public TextButton restartButton;
    public TextButton quitButton;
    public TextButton[] buttons;

    public ScreenPause(int screenId, GameView view) {
        super(screenId, view);
        // The positions use the view size at the time the screen is built and are not recomputed
        // later.
        resumeButton = new TextButton("RESUME", width() / 2f, height() * 0.42f, 320, 80);
        restartButton = new TextButton("RESTART", width() / 2f, height() * 0.56f, 320, 80);
        quitButton = new TextButton("QUIT", width() / 2f, height() * 0.70f, 320, 80);
        buttons = new TextButton[]{resumeButton, restartButton, quitButton};
    }

    @Override
    public void onEnter() {
        super.onEnter();
        pressedButton = null;
        MusicManager.pauseMusic();
    }

    @Override
    public void onExit() {
        super.onExit();
        MusicManager.resumeMusic();
    }

    public void resumeGame() {
        Game.playMenuSound();
        closeScreen();
    }

    public void restartLevel() {
        Game.playMenuSound();
        Level level = LevelInfo.getCurrentLevel();
        // With no current level the cost is zero, so the restart goes ahead without a stamina
        // check.
        int stamina = level == null ? 0 : level.getStaminaRequired();
        // A null game mode counts as campaign, as does mode 1001. Other modes restart without
        // spending stamina.
        boolean campaign = LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.modeId == 1001;
        // Because of short-circuit evaluation, consumeStamina runs only when both earlier
        // conditions hold. If it returns false, the recharge popup is added and the level is not
        // restarted.
        if (campaign && stamina > 0 && !PlayerProfile.consumeStamina(stamina)) {
            GameManager.currentView.addSubView(new ScreenPauseRestart());
            return;
        }
        // Restarting goes through quitToMenu(false), the same call ScreenReset's YES makes.
        ViewGameplay.quitToMenu(false);
    }

    public void quitLevel() {
        Game.playMenuSound();
        PlatformService.showDialog(Constants.QUIT_DIALOG_ID, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        pressedButton = hit(buttons, x, y);
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        TextButton released = hit(buttons, x, y);
        if (released != null && released == pressedButton) {
            if (released == resumeButton) {
                resumeGame();
            } else if (released == restartButton) {
                restartLevel();
            } else {
                quitLevel();
            }
        }
        // The press is cleared on every release, so a later release cannot act on an earlier
        // press.
        pressedButton = null;
    }

    @Override
    public void onBackPressed() {
        resumeGame();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        dim(batch, 150);
        drawCentered(batch, "PAUSED", width() / 2f, height() * 0.25f, 1.6f, 255, 255, 255, 255);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].draw(batch, pressedButton == buttons[i]);
        }
    }
}
