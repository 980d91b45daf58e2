/*
 * Keeps a fixed pool of three timed vibration events, each with a state of dead, alive or asleep
 * and its own timer. A looping request starts the first dead event and puts every other alive
 * event to sleep; a non-looping request resets the whole pool. updateAll is called once per game
 * update. It steps every event's timer, and when one finishes it resets that event and wakes all
 * sleeping ones with their remaining time.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.Timer;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GameVibrationQueue {

    /**
     * Counts VibrationEvent objects built across every queue, not the ones currently alive.
     */
    public static int eventCount;

    //contains all vibration events
    public VibrationEvent[] events = new VibrationEvent[3];

    public GameVibrationQueue() {

        for (int i = 0; i < events.length; i++)
            events[i] = new VibrationEvent();
    }

    public final void resetAll() {

        for (int i = 0; i < events.length; i++) {
            int oldState = events[i].state;
            events[i].reset();
        }
    }

    public void updateAll() {

        for (int i = 0; i < events.length; i++) {

            // Calling isFinished also advances the timer, so every event is stepped, including
            // dead or asleep ones.
            if (events[i].isFinished()) {
                events[i].reset();

                for (int j = 0; j < events.length; j++)
                    events[j].resume();
            }
        }
    }

    public void onRender(PolygonSpriteBatch g) {
    }

    public void vibrate(float adsrNorm, float amplitude, int milliseconds, boolean looping) {
        int alive = -1; //stays -1 if no event could be started
        if (looping) {
            for (int i = 0; i < events.length; i++) {
                // Stops at the first dead slot. If none of the three is dead, alive stays -1 and
                // every alive event is paused.
                if (events[i].tryStart(adsrNorm, amplitude, milliseconds)) {
                    alive = i;
                    break;
                }
            }

            for (int i = 0; i < events.length; i++) {
                if (i != alive) events[i].pause();
            }
            return;
        }
        // A non-looping request does not start an event; it only returns all three to dead.
        resetAll();
    }

    public class VibrationEvent {

        public int state;
        public Timer timer;

        public VibrationEvent() {
            timer = new Timer(1f);

            eventCount++;
            state = 1; //dead
        }

        //starts this event if it is dead
        //returns false otherwise
        public boolean tryStart(float adsrNorm, float amplitude, int milliseconds) {
            if (state == 1) { //dead
                state = 2; //alive

                timer.setDuration(milliseconds / 1000f);
                timer.start();

                return true;
            }
            return false;
        }

        public void reset() {
            state = 1; //dead
            timer.stop();
        }

        public void pause() {
            if (state == 2) state = 3; //asleep
        }

        public boolean isFinished() {
            // Passing 1 to the timer advances it by one step and reports whether it has run out.
            return timer.update(1);
        }

        public boolean resume() { //can only resume if asleep
            if (state == 3) { //asleep

                // Assumes 60 frames per second. For example, 120 total frames and 30 elapsed give
                // 1500 ms, so the timer restarts with 1.5 s.
                int remainingMS = (int) ((timer.getTotalFrames() - timer.getElapsedFrames()) / 60.0F * 1000.0F);
                timer.setDuration(remainingMS / 1000f);
                timer.start();

                state = 2; //alive
                return true;
            }
            return false;
        }

        public String toString() {
            if (state == 2)
                return "ALIVE: " + timer.getElapsedFrames();
            if (state == 1)
                return "DEAD";
            if (state == 3)
                return "SLEEP: " + timer.getElapsedFrames();
            else
                return state + "";
        }
    }
}
