/*
 * Tracks a hit combo in static state that every caller shares: a Timer, a hit count capped at
 * maxCombo, and a bonus value. comboTimer stays null until resetCombo or restartCombo builds a
 * 2-second Timer, so one of them must run first. registerHit restarts the timer and raises the
 * count. updateTimer clears the count once the timer's update reports true, and drawCombo shows
 * the count and the elapsed percentage.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ComboManager {

    public static Timer comboTimer;
    public static int comboCount;
    public static float comboBonus;
    public static int maxCombo = 9;

    public ComboManager() {}
    public static void resetCombo() {
        comboTimer = new Timer(2.0f);
        comboCount = 0;
        comboBonus = 0.0f;
    }

    public static float getTimerProgress() {
        return comboTimer.getCurrentTime() / comboTimer.getDuration();
    }

    public static float getComboProgress() {
        return getTimerProgress();
    }

    /**
     * Coins the level-clear reward video grants: the combo bonus when combos earned one, else the
     * level's scaled score again.
     */
    public static int getComboReward() {
        // The cast truncates, so a bonus of 12.7 yields 12 coins. A bonus of 0 or below falls back
        // to the scaled score.
        return comboBonus > 0 ? (int) comboBonus : ScoreManager.getScaledScore();
    }

    public static int getComboCount() {
        return comboCount;
    }
    public static float getComboBonus() {
        return comboBonus;
    }
    public static void restartCombo() {
        comboTimer = new Timer(2.0f);
        new Timer(2.0f);
        comboCount = 0;
        comboBonus = 0.0f;
    }

    public static boolean isComboActive()
    {
        return comboTimer.isEnabled();
    }
    public static void registerHit(GameObject enemy) {

        // Hits only count while the current canvas id is 500; otherwise neither the timer nor the
        // count changes.
        if (GameManager.currentCanvas.id != 500) {
            return;
        }

        comboTimer.restart();
        comboCount++;

        // Clamps the count at 9 at most, so a tenth hit still leaves it at 9.
        if (comboCount > maxCombo) {
            comboCount = maxCombo;
        }

    }

    public static void drawCombo(PolygonSpriteBatch canvas)
    {
        if (comboCount > 0)
        {
            float totalTime = comboTimer.getTargetTime();
            float remainingTime = comboTimer.getRemainingTime();
            // Shows the elapsed share as a whole percent: with a target of 2.0 and 0.5 remaining,
            // 0.5*100/2.0 = 25, so 75% is shown.
            int percentage = 100 - (int) (remainingTime * 100 / totalTime);
           Bitmap.drawStringWithScale(canvas, comboCount + " combo: " + percentage + "%", (GameManager.viewWidth * 0.5f), (GameManager.viewHeight * 0.02f), 1f);
        }
    }

    public static void updateTimer()
    {
        try
        {
            // When update reports true, the timer is stopped and the count cleared, so drawCombo
            // draws nothing until the next hit; comboBonus is left as it is.
            if (comboTimer.update())
            {
                comboTimer.stop();
                comboCount = 0;
            }
        }
        catch(Exception e)
        {
            // Any exception from the update, including one from a null comboTimer, is swallowed
            // and only logged.
            Debug.log("Extra update after deallocation...");
        }
    }

    public static void updateFrame(float deltaTime) {}

    public static void lateUpdateFrame(float deltaTime) {}

    public static void releaseResources() {}
}
