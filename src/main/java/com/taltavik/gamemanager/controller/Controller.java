package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An on-screen or virtual controller that turns touches into actions for its listener.
 * controllerType and buttonType choose the layout and button art all controllers share.
 * ControllerManager sets the touch position (touchX/touchY of the pointer) before
 * onTouchStart/onTouchEnd.
 */
public abstract class Controller {

    public static int controllerType = 1;
    public static int buttonType = 1;

    public static final int MAX_POINTERS = 10;

    public ControllerListener listener;
    /** Fire button input: taps turn into a held press (see TapToHoldConverter). */
    public TapToHoldConverter fireInput = new TapToHoldConverter(this, com.taltavik.platform.inputmapping.AG2Action.SHOOT);
    public boolean visible = true;
    public boolean locked;
    public int[] touchX = new int[MAX_POINTERS];
    public int[] touchY = new int[MAX_POINTERS];

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setTouch(int pointer, int x, int y) {
        if (pointer >= 0 && pointer < MAX_POINTERS) {
            touchX[pointer] = x;
            touchY[pointer] = y;
        }
    }

    public abstract void update();

    public abstract void draw(PolygonSpriteBatch batch);

    public abstract void onTouchStart(int pointer);

    public abstract void onTouchEnd(int pointer);

    public abstract void onReset();

    public void deallocate() {
        listener = null;
    }
}
