package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controllers;

/**
 * Whether keyboard/gamepad focus is shown on the current screen's buttons (see
 * menu.ButtonSelector). It turns on when a navigation key is pressed and off when the game returns
 * to plain gameplay.
 */
public class Selector {
    public static boolean enabled;

    /** Starts with the focus shown only when a game controller is already connected. */
    public static void init() {
        boolean controllerConnected;
        try {
            controllerConnected = Controllers.getControllers().size > 0;
        } catch (Throwable t) {
            // No controller backend on this platform.
            controllerConnected = false;
        }
        enabled = controllerConnected;
    }
}
