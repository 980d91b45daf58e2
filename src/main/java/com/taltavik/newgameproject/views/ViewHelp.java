/*
 * Draws a dark full-screen panel with the current page of PAGES on it: the title is drawn larger
 * than the body lines, with a page counter at the bottom. Each tap steps page forward until the
 * last page. A tap on the last page, or back on any page, calls close, which moves to view 505.
 * The only state is page, which is set to 0 in the constructor and never reset.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * Help view (504): a few pages explaining how to play the cafe. A tap shows the next page; after
 * the last page, or on back, it returns to the level select (505).
 */
public class ViewHelp extends GameView {

    /**
     * Each row is one page. Element 0 is the title, drawn at scale 1.4, and the rest are body
     * lines. renderOverlay reads lines[0], so every row needs at least one entry.
     */
    public static final String[][] PAGES = {
            {"HOW TO PLAY", "Customers come to the counter and order dishes.", "Tap a station to send the waitress there",
                    "to cook or pick up food."},
            {"SERVING", "Tap a customer to serve a dish you carry.", "Serve quickly to earn more coins and combos.",
                    "Throw wrong dishes into the dustbin."},
            {"UPGRADES", "Spend coins to upgrade your stations.", "Boosters in the quick shop help in hard levels.",
                    "Earn stars to unlock the next level."}
    };

    /**
     * Index into PAGES. onTap only increments it while it is below the last index, so it stays
     * within 0..PAGES.length-1.
     */
    public int page;

    public ViewHelp() {
        super(504);
        page = 0;
    }

    /**
     * May still answer null when neither font is loaded, which renderOverlay checks.
     */
    public GameFont getFont() {
        return Game.fontWhite != null ? Game.fontWhite : Game.fontGameplay;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // The panel is drawn before the font check, so the screen is still covered when no font is
        // available.
        Bitmap.drawFilledRect(batch, 0, 0, GameManager.viewWidth, GameManager.viewHeight, 30, 20, 15, 255);
        GameFont font = getFont();
        if (font == null) {
            return;
        }
        String[] lines = PAGES[page];
        float y = GameManager.viewHeight * 0.25f;
        font.drawStringCentered(batch, lines[0], GameManager.viewWidth / 2f, y, 1.4f);
        // y moves two line heights after the title and 1.3 per body line. With a line height of
        // 20, the first body line is 40 past the title and the next ones are 26 apart.
        y += font.getLineHeight() * 2f;
        for (int i = 1; i < lines.length; i++) {
            font.drawStringCentered(batch, lines[i], GameManager.viewWidth / 2f, y, 1f);
            y += font.getLineHeight() * 1.3f;
        }
        // The counter is 1-based: page 0 of three pages shows "1/3".
        font.drawStringCentered(batch, (page + 1) + "/" + PAGES.length + "   TAP TO CONTINUE",
                GameManager.viewWidth / 2f, GameManager.viewHeight * 0.9f, 0.8f);
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        // With three pages, taps on pages 0 and 1 advance and a tap on page 2 closes.
        if (page < PAGES.length - 1) {
            page++;
        } else {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    public void close() {
        Game.transitionToView(505);
    }
}
