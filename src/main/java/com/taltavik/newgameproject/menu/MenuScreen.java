/*
 * Shows a paged list menu: addRow appends rows, and each page draws five of them starting at
 * page*5. hit maps a point to a row index or to a negative code for back, previous or next. A tap
 * stores that code in pressed. The release acts only when hit returns the same code again; it then
 * goes back, turns the page, or plays the menu sound and runs the row's action. renderOverlay and
 * hit both use rowX, rowY and page, so what is drawn and what is tapped line up.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The screen of a menu view: a title, a page of rows (a label, a detail text, an action run when
 * the row is tapped), page arrows when the rows do not fit, and BACK (also the back key), which
 * opens backViewId.
 */
public class MenuScreen extends Screen {
    public static final int ROWS_PER_PAGE = 5;
    public static final float ROW_WIDTH = 760;
    public static final float ROW_HEIGHT = 84;

    /** One row. */
    public static class Row {
        public String label;
        public String detail;
        public Runnable action;

        public Row(String label, String detail, Runnable action) {
            this.label = label;
            this.detail = detail;
            this.action = action;
        }
    }

    public String title;
    public String footer = "";
    public ArrayList<Row> rows = new ArrayList<Row>();
    public int page;
    public int backViewId;
    /** Index of the pressed row; -2 back, -3 previous page, -4 next page, -1 none. */
    public int pressed = -1;

    public MenuScreen(int screenId, GameView view, String title, int backViewId) {
        super(screenId, view, title);
        this.title = title;
        this.backViewId = backViewId;
    }

    public void clearRows() {
        rows.clear();
        // The page goes back to 0 so it cannot point past the end of a shorter list.
        page = 0;
    }

    public Row addRow(String label, String detail, Runnable action) {
        Row row = new Row(label, detail, action);
        rows.add(row);
        return row;
    }

    public int pageCount() {
        // Ceiling division with a floor of 1. For example, 0 rows give 1 page, 5 rows give 1 page
        // and 6 rows give 2 pages.
        return Math.max(1, (rows.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
    }

    public static float width() {
        return GameManager.viewWidth;
    }

    public static float height() {
        return GameManager.viewHeight;
    }

    public float rowX() {
        // Centres the rows horizontally; for example, a view 1280 wide puts them at x 260.
        return (width() - ROW_WIDTH) / 2f;
    }

    public float rowY(int slot) {
        // Slots step down by 100 (an 84-high row plus a 16 gap). Slot 0 is at y 140 and slot 4 at
        // y 540.
        return 140 + slot * (ROW_HEIGHT + 16);
    }

    /** What is under a point: a row index, or -2 back, -3 previous, -4 next, -1 nothing. */
    public int hit(int x, int y) {
        // Back is tested first, so the bottom-left 200-wide, 100-high corner always means back,
        // even where a page arrow could overlap it.
        if (x < 200 && y > height() - 100) {
            return -2;
        }
        // The arrow zones exist only with more than one page. Each is a 100-wide band from 60 to
        // 160 pixels off the centre, around the "<" and ">" drawn at 110.
        if (pageCount() > 1 && y > height() - 100) {
            if (x > width() / 2f - 160 && x < width() / 2f - 60) {
                return -3;
            }
            if (x > width() / 2f + 60 && x < width() / 2f + 160) {
                return -4;
            }
        }
        for (int slot = 0; slot < ROWS_PER_PAGE; slot++) {
            int index = page * ROWS_PER_PAGE + slot;
            // The last page can be partly filled, so the scan stops at the first slot with no row.
            if (index >= rows.size()) {
                break;
            }
            if (x >= rowX() && x <= rowX() + ROW_WIDTH && y >= rowY(slot) && y <= rowY(slot) + ROW_HEIGHT) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        pressed = hit(x, y);
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        int released = hit(x, y);
        // When the release lands somewhere other than the press, the highlight is cleared and
        // nothing runs, so dragging off a row cancels it.
        if (released != pressed) {
            pressed = -1;
            return;
        }
        pressed = -1;
        if (released == -2) {
            onBackPressed();
        } else if (released == -3) {
            // Both page moves are clamped to the range 0 to pageCount()-1.
            page = Math.max(0, page - 1);
        } else if (released == -4) {
            page = Math.min(pageCount() - 1, page + 1);
        } else if (released >= 0 && rows.get(released).action != null) {
            Game.playMenuSound();
            rows.get(released).action.run();
        }
    }

    @Override
    public void onBackPressed() {
        Game.transitionToView(backViewId);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        Bitmap.drawFilledRect(batch, 0, 0, width(), height(), 52, 34, 24, 255);
        text(batch, title, width() / 2f, 70, 1.4f, 255, 230, 160, true);
        for (int slot = 0; slot < ROWS_PER_PAGE; slot++) {
            int index = page * ROWS_PER_PAGE + slot;
            if (index >= rows.size()) {
                break;
            }
            Row row = rows.get(index);
            // The pressed row is drawn darker (shade 60 instead of 90).
            int shade = pressed == index ? 60 : 90;
            Bitmap.drawFilledRect(batch, rowX(), rowY(slot), ROW_WIDTH, ROW_HEIGHT, shade, shade - 20, shade - 40, 255);
            text(batch, row.label, rowX() + 24, rowY(slot) + 14, 0.9f, 255, 255, 255, false);
            if (row.detail != null) {
                text(batch, row.detail, rowX() + 24, rowY(slot) + 50, 0.6f, 230, 210, 170, false);
            }
        }
        text(batch, "< BACK", 40, height() - 70, 0.9f, pressed == -2 ? 180 : 255, 255, 255, false);
        if (pageCount() > 1) {
            text(batch, "<", width() / 2f - 110, height() - 55, 1.2f, 255, 255, 255, true);
            text(batch, (page + 1) + "/" + pageCount(), width() / 2f, height() - 55, 0.8f, 255, 255, 255, true);
            text(batch, ">", width() / 2f + 110, height() - 55, 1.2f, 255, 255, 255, true);
        }
        if (footer != null && footer.length() > 0) {
            // Right-aligns the footer 40 pixels from the right edge, using textWidth so the text
            // ends at that margin.
            text(batch, footer, width() - 40 - textWidth(footer, 0.7f), height() - 70, 0.7f, 255, 230, 160, false);
        }
    }

    public static float textWidth(String text, float scale) {
        GameFont font = Game.fontGameplay;
        // Without a font, the width is estimated at 12 pixels per character times the scale; for
        // example, 10 characters at 0.7 give 84.
        return font == null ? text.length() * 12 * scale : font.getStringWidth(text) * scale;
    }

    /** Draws text at (x, y) (its top-left), or centred on (x, y). */
    public static void text(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, boolean centered) {
        if (text == null) {
            return;
        }
        GameFont font = Game.fontGameplay;
        if (font == null) {
            // Without a font, the string is drawn plainly at the point, and scale, colour and
            // centring are ignored.
            Bitmap.drawString(batch, text, x, y);
            return;
        }
        if (centered) {
            // Centring shifts the text left by half its scaled width and up by half its scaled
            // line height.
            x -= font.getStringWidth(text) * scale / 2f;
            y -= font.getLineHeight() * scale / 2f;
        }
        font.drawString(text, batch, x, y, r, g, b, 255, scale);
    }
}
