/*
 * Turns repeated taps of one action into a held action: each press forwards onPressed and starts a
 * 0.5 timer, and from the fourth press on the action is marked held, so release forwards nothing.
 * update must be called regularly; once the timer finishes it sends the deferred release if held
 * and clears the count.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class TapToHoldConverter {

    public int pressCount;

    public boolean held;

    public Controller controller;
    public AG2Action action;

    public Timer holdTimer;

    public TapToHoldConverter(Controller controller, AG2Action action) {
        this.controller = controller;
        this.action = action;

        holdTimer = new Timer(0.5f);
    }

    public void press() {
        if (controller == null || controller.listener == null) return;
        controller.listener.onPressed(action);
        pressCount++;

        if (holdTimer != null) holdTimer.start();
        // after more than three quick taps the action is kept pressed until the timer runs out
        if (pressCount > 3) {
            held = true;
        }
    }

    public void release() {
        if (controller == null || controller.listener == null) return;

        // Taps one to three pass their releases through; the fourth sets held, so its release
        // waits for update.
        if (!held) {
            if (controller != null && controller.listener != null)
                controller.listener.onReleased(action);
        }
    }

    public final void resetState() {
        holdTimer.stop();

        pressCount = 0;
        held = false;
    }

    public void update() {
        if (holdTimer.hasFinished()) {
            if (held) {
                controller.listener.onReleased(action);
            }
            resetState();
        }
    }
}
