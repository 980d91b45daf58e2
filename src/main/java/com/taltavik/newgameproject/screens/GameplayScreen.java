package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Base of the screens ViewGameplay shows over a level (pause, fades, banners, save me). While a
 * screen is current, ViewGameplay neither updates nor draws the map, so these screens draw the
 * frozen map themselves and their GUI over it.
 */
public abstract class GameplayScreen extends Screen {

    /** A tappable text label. */
    public static class TextButton {
        public String label;
        public float x, y, width, height;

        public TextButton(String label, float centerX, float centerY, float width, float height) {
            this.label = label;
            this.x = centerX - width / 2f;
            this.y = centerY - height / 2f;
            this.width = width;
            this.height = height;
        }

        public boolean contains(int px, int py) {
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }

        public void draw(PolygonSpriteBatch batch, boolean pressed) {
            int shade = pressed ? 150 : 255;
            Bitmap.drawFilledRect(batch, x, y, width, height, 40, 30, 20, 220);
            drawCentered(batch, label, x + width / 2f, y + height / 2f, 1f, shade, shade, shade, 255);
        }
    }

    public TextButton pressedButton;

    public GameplayScreen(int screenId, GameView view) {
        super(screenId, view);
    }

    public static float width() {
        return GameManager.viewWidth;
    }

    public static float height() {
        return GameManager.viewHeight;
    }

    public static GameFont font() {
        return Game.fontGameplay;
    }

    /** Draws the level as it stands (frozen while the screen is current). */
    @Override
    public void render(PolygonSpriteBatch batch) {
        if (ViewGameplay.instance != null) {
            ViewGameplay.instance.drawMap(batch);
        }
    }

    public static void dim(PolygonSpriteBatch batch, int alpha) {
        Bitmap.drawFilledRect(batch, 0, 0, width(), height(), 0, 0, 0, Math.max(0, Math.min(255, alpha)));
    }

    public static void drawCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        GameFont font = font();
        if (font != null) {
            font.drawString(text, batch, x - font.getStringWidth(text) * scale / 2f, y - font.getLineHeight() * scale / 2f, r, g, b, a, scale);
        } else {
            Bitmap.drawString(batch, text, x, y);
        }
    }

    /** The button under a point, or null. */
    public static TextButton hit(TextButton[] buttons, int x, int y) {
        for (int i = 0; buttons != null && i < buttons.length; i++) {
            if (buttons[i] != null && buttons[i].contains(x, y)) {
                return buttons[i];
            }
        }
        return null;
    }

    /** Back to plain gameplay. */
    public static void closeScreen() {
        ViewGameplay.requestScreen(null);
    }
}
