package com.taltavik.newgameproject.screens;

/**
 * The debug configuration overlay. While it is open (isActive, debug builds only) GameManager
 * keeps game input away from the current view so the overlay gets it.
 */
public class DebugConfigView {
    public static boolean isActive;

    public static void open() {
        isActive = true;
    }

    public static void close() {
        isActive = false;
    }

    public static void toggle() {
        isActive = !isActive;
    }
}
