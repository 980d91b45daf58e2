/*
 * Builds a text report of keyboard and gamepad state and draws it on an opaque background.
 * onKeyDown and onKeyUp keep heldKeys and lastKey, and load resets them. Each update polls the
 * controllers and rebuilds lines from them and the key state. renderOverlay only reads lines, so
 * it shows the state as of the last update.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Controller test screen (ViewControllerTest): lists the keys held down and, for every connected
 * gamepad, its name, the buttons pressed and the value of each axis.
 */
public class ScreenControllerConfig extends Screen {
    public ArrayList<Integer> heldKeys = new ArrayList<Integer>();
    /**
     * -1 means no key has been pressed since load, and update shows it as "-".
     */
    public int lastKey = -1;
    public String[] lines = new String[0];

    public ScreenControllerConfig(int screenId, GameView view) {
        super(screenId, view, "screenControllerConfig");
    }

    @Override
    public void load() {
        heldKeys.clear();
        lastKey = -1;
    }

    @Override
    public void onKeyDown(int keyCode) {
        // Repeated key-down events for a key already held must not list it twice.
        if (!heldKeys.contains(keyCode)) {
            heldKeys.add(keyCode);
        }
        lastKey = keyCode;
    }

    @Override
    public void onKeyUp(int keyCode) {
        // The cast boxes the key code so the call removes that value from the list.
        heldKeys.remove((Object) keyCode);
    }

    @Override
    public void update() {
        ArrayList<String> text = new ArrayList<String>();
        StringBuilder keys = new StringBuilder("Keys held:");
        for (int i = 0; i < heldKeys.size(); i++) {
            keys.append(' ').append(Input.Keys.toString(heldKeys.get(i))).append('(').append(heldKeys.get(i)).append(')');
        }
        text.add(keys.toString());
        text.add("Last key: " + (lastKey < 0 ? "-" : Input.Keys.toString(lastKey) + " (" + lastKey + ")"));
        Array<Controller> controllers;
        // Any failure from the controller backend, errors included, is treated as no controllers,
        // so the key lines are still shown.
        try {
            controllers = Controllers.getControllers();
        } catch (Throwable t) {
            controllers = new Array<Controller>();
        }
        if (controllers.size == 0) {
            text.add("No controller connected");
        }
        for (int c = 0; c < controllers.size; c++) {
            Controller controller = controllers.get(c);
            text.add(c + ": " + controller.getName());
            StringBuilder buttons = new StringBuilder("   Buttons:");
            // Button indices run inclusively from the controller's lowest to highest index, and
            // only pressed buttons are listed.
            for (int b = controller.getMinButtonIndex(); b <= controller.getMaxButtonIndex(); b++) {
                if (controller.getButton(b)) {
                    buttons.append(' ').append(b);
                }
            }
            text.add(buttons.toString());
            StringBuilder axes = new StringBuilder("   Axes:");
            for (int a = 0; a < controller.getAxisCount(); a++) {
                // Axis values are rounded to two decimals: 0.456 becomes round(45.6) = 46, then
                // 0.46.
                axes.append(' ').append(a).append('=').append(Math.round(controller.getAxis(a) * 100) / 100f);
            }
            text.add(axes.toString());
        }
        // The report is copied into a new array that renderOverlay walks until the next update
        // replaces it.
        lines = new String[text.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = text.get(i);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        Bitmap.drawFilledRect(batch, 0, 0, GameManager.viewWidth, GameManager.viewHeight, 20, 20, 30, 255);
        GameFont font = Game.fontGameplay;
        float y = 40;
        for (int i = 0; i < lines.length; i++) {
            if (font != null) {
                font.drawString(batch, lines[i], 40, y, 0.7f);
                // The step matches the 0.7 drawing scale plus an 8-pixel gap. Without a font, a
                // fixed 30-pixel step is used.
                y += font.getLineHeight() * 0.7f + 8;
            } else {
                Bitmap.drawString(batch, lines[i], 40, y);
                y += 30;
            }
        }
    }
}
