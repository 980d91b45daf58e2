package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * A dialog box drawn in the game (title, message, a row of buttons) over the current view, with
 * the nine-patches of GuiViewAssetCacher. Choosing button i closes it and reports
 * (dialogId, i, params) like a platform dialog, through GameManager.onUserSelection. Back or a tap
 * outside the panel cancels with -1 unless the panel is persistent.
 */
public class DialogBoxView extends GuiSubGameView {
    public static final int BUTTON_HEIGHT = 60;
    public static final int MARGIN = 30;

    /** The box: position, size and whether it may be dismissed without choosing a button. */
    public static class Panel {
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean isPersistent;

        public boolean contains(float px, float py) {
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }
    }

    public Panel panel = new Panel();
    public int dialogId;
    public String title;
    public String message;
    public String[] options;
    public String[] params;
    public int pressedButton = -1;

    public DialogBoxView(int dialogId, String title, String message, String[] options, String[] params) {
        this.dialogId = dialogId;
        this.title = title != null ? title : "";
        this.message = message != null ? message : "";
        this.options = options != null && options.length > 0 ? options : new String[]{"OK"};
        this.params = params != null ? params : new String[0];
        layout();
    }

    /** Shows a dialog over the current view and returns it (null without a view). */
    public static DialogBoxView show(int dialogId, String title, String message, String[] options, String[] params) {
        GameView view = GameManager.currentCanvas;
        if (view == null) {
            return null;
        }
        DialogBoxView dialog = new DialogBoxView(dialogId, title, message, options, params);
        view.addDialogBox(dialog);
        return dialog;
    }

    /** Centres a panel of half the view's width and a height that fits the message. */
    public void layout() {
        GameFont font = GuiViewAssetCacher.font != null ? GuiViewAssetCacher.font : Bitmap.gameFont;
        float lineHeight = font != null ? font.getLineHeight() : 30;
        panel.width = Math.max(GameManager.viewWidth * 0.5f, 300);
        panel.height = MARGIN * 4 + lineHeight * 2 + BUTTON_HEIGHT;
        panel.x = (GameManager.viewWidth - panel.width) / 2;
        panel.y = (GameManager.viewHeight - panel.height) / 2;
    }

    public float getButtonWidth() {
        return (panel.width - MARGIN * (options.length + 1)) / options.length;
    }

    public float getButtonX(int index) {
        return panel.x + MARGIN + index * (getButtonWidth() + MARGIN);
    }

    public float getButtonY() {
        return panel.y + panel.height - MARGIN - BUTTON_HEIGHT;
    }

    /** The button at (x, y), or -1. */
    public int getButtonAt(int x, int y) {
        float top = getButtonY();
        if (y < top || y > top + BUTTON_HEIGHT) {
            return -1;
        }
        for (int i = 0; i < options.length; i++) {
            float left = getButtonX(i);
            if (x >= left && x <= left + getButtonWidth()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the dialog and reports the choice like a platform dialog (-1 = cancelled, which,
     * as there, reaches the game as no answer).
     */
    public void choose(int button) {
        close();
        PlatformService.deliverSelection(dialogId, button >= 0 ? button : PlatformService.DIALOG_CANCELLED, params);
    }

    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        pressedButton = getButtonAt(x, y);
        // A modal box takes every press.
        return true;
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        int button = getButtonAt(x, y);
        if (button >= 0 && button == pressedButton) {
            choose(button);
        } else if (!panel.isPersistent && !panel.contains(x, y)) {
            choose(-1);
        }
        pressedButton = -1;
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!panel.isPersistent) {
            choose(-1);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Dim the view behind the box.
        Bitmap.drawFilledRect(batch, 0, 0, GameManager.viewWidth, GameManager.viewHeight, 0, 0, 0, 150);
        if (GuiViewAssetCacher.boxRegion != null) {
            GuiViewAssetCacher.boxRegion.draw(batch, panel.x, panel.y, panel.width, panel.height);
        } else {
            Bitmap.drawFilledRect(batch, panel.x, panel.y, panel.width, panel.height, 40, 40, 60, 255);
        }
        GameFont font = GuiViewAssetCacher.font != null ? GuiViewAssetCacher.font : Bitmap.gameFont;
        if (font != null) {
            font.drawString(title, batch, panel.x + (panel.width - font.getStringWidth(title)) / 2, panel.y + MARGIN, 255, 255, 255, 255);
            font.drawString(message, batch, panel.x + (panel.width - font.getStringWidth(message)) / 2, panel.y + MARGIN * 2 + font.getLineHeight(), 255, 255, 255, 255);
        }
        for (int i = 0; i < options.length; i++) {
            float x = getButtonX(i);
            float y = getButtonY();
            if (GuiViewAssetCacher.buttonRegion != null) {
                (i == pressedButton && GuiViewAssetCacher.greenButtonRegion != null ? GuiViewAssetCacher.greenButtonRegion : GuiViewAssetCacher.buttonRegion)
                        .draw(batch, x, y, getButtonWidth(), BUTTON_HEIGHT);
            } else {
                Bitmap.drawFilledRect(batch, x, y, getButtonWidth(), BUTTON_HEIGHT, 90, 90, 120, 255);
            }
            if (font != null) {
                font.drawString(options[i], batch, x + (getButtonWidth() - font.getStringWidth(options[i])) / 2, y + (BUTTON_HEIGHT - font.getLineHeight()) / 2, 255, 255, 255, 255);
            }
        }
    }
}
