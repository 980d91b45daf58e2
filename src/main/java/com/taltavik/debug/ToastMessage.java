/*
 * Timed on-screen message. The constructor records the start time and a horizontally centred
 * position two scaled text heights from viewHeight. Each drawAndCheckExpired call draws it in
 * green at scale 1.7, fades alpha linearly, and reports expiry once duration milliseconds have
 * passed.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ToastMessage {
    public String message;
    public int duration;
    public long startTime;
    public int x, y;
    public int alpha;

    public ToastMessage(String message, int duration) {
        this.message = message;
        this.duration = duration;
        this.startTime = PlatformService.currentTimeMillis();
        // 1.7 is the draw scale, so half the scaled string width is subtracted from the view
        // centre.
        this.x = (int) ((GameManager.viewWidth / 2) - (Bitmap.getStringWidth(message) / 2) * 1.7f);
        this.y = (int) (GameManager.viewHeight - 2 * Bitmap.getStringHeight() * 1.7f);
        this.alpha = 255;
    }

    // Returns true if the toast has expired
    public boolean drawAndCheckExpired(PolygonSpriteBatch canvas, int index) {
        long elapsedTime = PlatformService.currentTimeMillis() - startTime;
        if (elapsedTime > duration) return true;

        // Draw the message, stacked above earlier toasts
        Bitmap.drawStringFull(canvas, message, x, y - index * Bitmap.getStringHeight() * 1.7f, 0, 255, 0, alpha,
                1.7f, 0f, 0f, 0f);

        // Gradually decrease alpha
        alpha = (int) (255 * (1.0f - (float) elapsedTime / duration));
        return false;
    }
}
