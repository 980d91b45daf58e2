package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Timer counts seconds in 60 frames each; fires on the completing update; repeats or stops. */
public class TimerTest {

    /** Updates by one frame n times; true when the last one fired and none before it did. */
    private static boolean firesOnlyOnUpdate(Timer timer, int n) {
        for (int i = 1; i < n; i++) {
            if (timer.update()) {
                return false;
            }
        }
        return timer.update();
    }

    @Test
    public void aNewOrStoppedTimerNeverFires() {
        Timer timer = new Timer(0.5f);
        assertFalse(timer.update(1000));
        timer.start();
        timer.update(20);
        timer.stop();
        assertFalse(timer.update(1000));
        timer.start();                                       // start runs from zero again
        assertTrue(firesOnlyOnUpdate(timer, 30));
    }

    @Test
    public void aRepeatingTimerStartsOverKeepingTheOvershoot() {
        Timer timer = new Timer(1f);
        timer.start();
        assertTrue(firesOnlyOnUpdate(timer, 60));
        assertTrue(firesOnlyOnUpdate(timer, 60));
        assertTrue(timer.update(90));
        assertEquals(Timer.STATE_FIRED, timer.getState());
        assertTrue(firesOnlyOnUpdate(timer, 30));
        timer.advance(0.5f);                                 // seconds, not frames
        assertTrue(firesOnlyOnUpdate(timer, 30));
    }

    @Test
    public void aOneShotTimerFiresOnceThenStops() {
        Timer timer = new Timer(1f);
        timer.start(false);
        assertTrue(firesOnlyOnUpdate(timer, 60));
        assertFalse(timer.isEnabled());
        assertFalse(timer.update(1000));
        assertEquals(Timer.STATE_STOPPED, timer.getState());
        assertEquals(0f, timer.getRemainingTime(), 0f);
    }
}
