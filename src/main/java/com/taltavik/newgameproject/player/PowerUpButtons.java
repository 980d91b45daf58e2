/*
 * Keeps the place, icon and cooldown of one power-up button. The caller tests touches with
 * isTouched, calls update each frame to advance the cooldown, and passes the remaining count to
 * render. There is no cooldown until startCooldown creates a Timer. render draws the icon, or a
 * grey box when there is none. A dark layer goes over it while cooling down or when the amount is
 * below 1.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;

/**
 * A HUD power-up button: a touch area that shows how many of its power-up remain and greys out
 * while its cooldown runs.
 */
public class PowerUpButtons {
    public String powerUpName;
    public float x, y, width, height;
    public Bitmap icon;
    public Timer cooldownTimer;

    public PowerUpButtons(String powerUpName, float x, float y, float width, float height, Bitmap icon) {
        this.powerUpName = powerUpName;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.icon = icon;
    }

    /** (x, y) are the button's top-left corner. */
    public boolean isTouched(int tx, int ty) {
        return tx >= x && tx <= x + width && ty >= y && ty <= y + height;
    }

    public boolean isCoolingDown() {
        return cooldownTimer != null && cooldownTimer.isEnabled();
    }

    public void startCooldown(float seconds) {
        // Each call replaces the timer, so starting a cooldown while one runs restarts it at full
        // length.
        cooldownTimer = new Timer(seconds);
        cooldownTimer.activate();
    }

    public void update() {
        // isCoolingDown is checked first, so update is never called on a null timer. When the
        // timer's update returns true, the timer is deactivated and the cooldown ends.
        if (isCoolingDown() && cooldownTimer.update()) {
            cooldownTimer.deactivate();
        }
    }

    public void render(PolygonSpriteBatch batch, GameFont font, int amount) {
        if (icon != null) {
            Bitmap.drawBitmap(batch, icon, x, y);
        } else {
            Bitmap.drawFilledRect(batch, x, y, width, height, 60, 60, 60, 200);
        }
        if (isCoolingDown() || amount < 1) {
            Bitmap.drawFilledRect(batch, x, y, width, height, 0, 0, 0, 140);
        }
        if (font != null) {
            // The count sits at 70% of the width and height from the top-left: a 100x100 button at
            // (10, 20) draws it at (80, 90).
            font.drawString(batch, "" + amount, (int) (x + width * 0.7f), (int) (y + height * 0.7f), 0.5f);
        }
    }
}
