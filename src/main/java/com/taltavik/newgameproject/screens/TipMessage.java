package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameFont;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A loading tip: one hint picked at random, drawn centred under the loading bar.
 */
public class TipMessage {
    public static final String[] TIPS = {
            "Serve customers before their patience runs out.",
            "Tap a ready dish to pick it up, then tap the customer who ordered it.",
            "Burnt food goes in the dustbin.",
            "Upgrade your kitchen between levels to cook faster.",
            "Serve orders in a row to build a combo and earn extra coins.",
            "Finish a level quickly to earn all three stars."
    };

    public String text;
    public GameFont font;

    public TipMessage(GameFont font) {
        this.font = font;
        this.text = TIPS[(int) (Math.random() * TIPS.length)];
    }

    public void render(PolygonSpriteBatch batch, float centerX, float centerY) {
        if (font != null && text != null) {
            font.drawStringCentered(batch, text, centerX, centerY, 0.8f);
        }
    }

    /** Drops the text; the font belongs to the screen that shows the tip. */
    public void release() {
        text = null;
        font = null;
    }
}
