package com.taltavik.platform.inputmapping;

/**
 * The game actions keys, controller buttons and sticks are mapped to.
 */
public enum AG2Action {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    JUMP,
    SHOOT,
    THROW,
    CHARGE_GUN,
    STOP_PLAYER,
    CYCLE_GUNS,
    PAUSE;

    /**
     * The action of a name, ignoring case and surrounding blanks; null when no action has it.
     */
    public static AG2Action fromString(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        for (AG2Action action : values()) {
            if (action.name().equalsIgnoreCase(trimmed)) {
                return action;
            }
        }
        return null;
    }
}
