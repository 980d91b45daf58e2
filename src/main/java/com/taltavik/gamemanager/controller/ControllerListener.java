package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Receives the player's actions from the controls. Implementors write onActionPressed,
 * onActionReleased and releaseAllActions; controllers call onPressed, onReleased and, once per
 * controller update, onUpdate.
 */
public interface ControllerListener {

    void onActionPressed(AG2Action action);

    void onActionReleased(AG2Action action);

    /** Releases every action that may be held. */
    void releaseAllActions();

    default void onPressed(AG2Action action) {
        onActionPressed(action);
    }

    default void onReleased(AG2Action action) {
        onActionReleased(action);
    }

    default void onUpdate() {
    }
}
