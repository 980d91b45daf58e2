package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.taltavik.platform.Bitmap;

/**
 * Client side of the cross-promotion overlay: GameManager paints it over the GUI and offers it
 * every pointer press first. A promo is an image shown at a screen position with a link; a press
 * on it opens the link and is consumed. The promo service that would supply promos is not part of
 * this build (the extension module "Promo" is absent), so promoImage stays null and the overlay
 * neither draws nor takes presses.
 */
public class PromoAnimationManager_Client {
    public static PromoAnimationManager_Client instance;

    /** The promo shown, centred at (x, y), and the link a press on it opens. */
    public Bitmap promoImage;
    public float x;
    public float y;
    public String link;

    public static void initialize() {
        if (instance == null) {
            instance = new PromoAnimationManager_Client();
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (promoImage == null) {
            return;
        }
        Bitmap.drawBitmapRotated(batch, promoImage, x - promoImage.getWidth() / 2, y - promoImage.getHeight() / 2,
                promoImage.getWidth() / 2, promoImage.getHeight() / 2, 0, 1, 1);
    }

    /** Returns true when the press hit the promo (its link is opened). */
    public boolean handlePointerPressed(int px, int py) {
        if (promoImage == null) {
            return false;
        }
        if (Math.abs(px - x) > promoImage.getWidth() / 2 || Math.abs(py - y) > promoImage.getHeight() / 2) {
            return false;
        }
        if (link != null) {
            Gdx.net.openURI(link);
        }
        return true;
    }
}
