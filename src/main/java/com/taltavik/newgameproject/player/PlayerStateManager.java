package com.taltavik.newgameproject.player;

/**
 * The player's scripted state: a level event (617) starts a scripted sequence, during which the
 * player's animation events are followed; an event named "stateEnd" (or "end") finishes it.
 */
public class PlayerStateManager {
    public static final int STATE_FREE = 0;
    public static final int STATE_SCRIPTED = 1;

    public Player player;
    public int state = STATE_FREE;
    /** The last animation event received while scripted. */
    public String lastEvent;
    public int levelEventCount;

    public PlayerStateManager(Player player) {
        this.player = player;
    }

    public void onAnimationEvent(int trackIndex, float time, String eventName) {
        if (state != STATE_SCRIPTED || eventName == null) return;
        lastEvent = eventName;
        if (eventName.equals("stateEnd") || eventName.equals("end")) {
            state = STATE_FREE;
        }
    }

    /** Level event 617: the player enters its scripted state. */
    public void onLevelEvent() {
        levelEventCount++;
        state = STATE_SCRIPTED;
    }

    public boolean isActive() {
        return state == STATE_SCRIPTED;
    }

    public void deallocate() {
        player = null;
        state = STATE_FREE;
        lastEvent = null;
    }
}
