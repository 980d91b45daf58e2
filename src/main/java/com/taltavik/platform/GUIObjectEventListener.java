package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Receives the state changes of an animated GUI object (GUIObjectAnimated): the press/select
 * animation finished, or the activate animation finished. The boolean result tells whether the
 * listener handled the event; the object does not act on it.
 */
public interface GUIObjectEventListener {
    /** The object's SELECTED animation (press feedback) completed. */
    boolean onGUIObjectSelected(GUIObject object);

    /** The object's ACTIVATED animation (click) completed. */
    boolean onGUIObjectActivated(GUIObject object);
}
