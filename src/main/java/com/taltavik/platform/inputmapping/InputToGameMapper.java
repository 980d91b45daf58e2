package com.taltavik.platform.inputmapping;

import com.taltavik.gamemanager.controller.ControllerManager;

/**
 * Receives the actions the device mappings produce and hands them to the player controls
 * (ControllerManager), unless game input is switched off (loading, result screens, rebinding).
 */
public class InputToGameMapper {

    public static boolean enabled = true;
    public static InputToGameMapper instance;

    public static InputToGameMapper getInstance() {
        if (instance == null) {
            instance = new InputToGameMapper();
        }
        return instance;
    }

    public static void setInputEnabled(boolean on) {
        enabled = on;
    }

    public static void setActive(boolean on) { setInputEnabled(on); }

    public static void setEnabled(boolean on) { setInputEnabled(on); }

    public static void setMappingEnabled(boolean on) { setInputEnabled(on); }

    public static boolean isInputEnabled() {
        return enabled;
    }

    public void actionPressed(AG2Action action, int playerIndex) {
        if (enabled && action != null) {
            ControllerManager.onActionPressed(action, playerIndex);
        }
    }

    /**
     * Releases pass even while input is off, so no action stays held.
     */
    public void actionReleased(AG2Action action, int playerIndex) {
        if (action != null) {
            ControllerManager.onActionReleased(action, playerIndex);
        }
    }
}
