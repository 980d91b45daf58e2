package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

/**
 * Takes game-controller axis moves in place of the input mapper while set on GameGDX.
 */
public interface AxisListener {
    void onAxisMoved(Controller controller, int axisCode, float value);
}
