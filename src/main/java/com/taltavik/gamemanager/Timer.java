package com.taltavik.gamemanager;

/**
 * Frame-stepped countdown timer. The duration is given in seconds and counted in game frames at
 * {@link #FPS} frames per second: every update advances it by one frame times a time scale (1 when
 * not given) and answers true on the update that completes the duration. A new timer is stopped;
 * start()/activate() run it from zero. A repeating timer (the default) starts over after firing, a
 * one-shot timer stops. update() on a stopped timer does nothing and answers false.
 */
public class Timer {

    /** Game frames per second. */
    public static final float FPS = 60f;

    /** getState(): the last update fired. */
    public static final int STATE_FIRED = 0;
    /** getState(): running, not fired on the last update. */
    public static final int STATE_RUNNING = 1;
    /** getState(): stopped. */
    public static final int STATE_STOPPED = 2;

    private float duration;
    private float totalFrames;
    private float elapsedFrames;
    private boolean enabled;
    private boolean repeat = true;
    private boolean firedLastUpdate;

    public Timer(float seconds) {
        setDuration(seconds);
    }

    /** Seconds, as the constructor takes them. */
    public static float fromSeconds(int seconds) {
        return seconds;
    }

    // ---- running state ----

    /** Runs the timer from zero. */
    public void start() {
        elapsedFrames = 0;
        firedLastUpdate = false;
        enabled = true;
    }

    /** Runs the timer from zero, repeating or one-shot. */
    public void start(boolean repeat) {
        this.repeat = repeat;
        start();
    }

    public void activate() {
        start();
    }

    public void activate(boolean repeat) {
        start(repeat);
    }

    public void restart() {
        start();
    }

    /** Back to zero elapsed; running or stopped as before. */
    public void reset() {
        elapsedFrames = 0;
        firedLastUpdate = false;
    }

    public void stop() {
        enabled = false;
        firedLastUpdate = false;
    }

    public void deactivate() {
        stop();
    }

    /** Stops the timer and clears its time. */
    public void dispose() {
        stop();
        elapsedFrames = 0;
    }

    public void deallocate() {
        dispose();
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return enabled;
    }

    public boolean isRunning() {
        return enabled;
    }

    public int getState() {
        if (!enabled && !firedLastUpdate) {
            return STATE_STOPPED;
        }
        return firedLastUpdate ? STATE_FIRED : STATE_RUNNING;
    }

    // ---- stepping ----

    /**
     * Advances by scale frames; true when this completes the duration (then a repeating timer starts
     * over, keeping the overshoot, and a one-shot timer stops).
     */
    public boolean update(float scale) {
        firedLastUpdate = false;
        if (!enabled) {
            return false;
        }
        elapsedFrames += scale;
        if (elapsedFrames < totalFrames) {
            return false;
        }
        firedLastUpdate = true;
        if (repeat) {
            elapsedFrames = totalFrames > 0 ? elapsedFrames % totalFrames : 0;
        } else {
            elapsedFrames = totalFrames;
            enabled = false;
        }
        return true;
    }

    /** Advances by one frame. */
    public boolean update() {
        return update(1f);
    }

    public boolean updateBy(float scale) {
        return update(scale);
    }

    public boolean step(float scale) {
        return update(scale);
    }

    public boolean updateByDelta(float scale) {
        return update(scale);
    }

    public boolean updateWithDelta(float scale) {
        return update(scale);
    }

    public boolean updateScaled(float scale) {
        return update(scale);
    }

    public boolean hasFinished() {
        return update(1f);
    }

    public boolean isFinished() {
        return update(1f);
    }

    public boolean hasElapsed() {
        return update(1f);
    }

    public boolean hasFinishedScaled(float scale) {
        return update(scale);
    }

    /** Advances by a span of seconds (not frames). */
    public void advance(float seconds) {
        update(seconds * FPS);
    }

    // ---- duration ----

    public void setDuration(float seconds) {
        duration = Math.max(0f, seconds);
        totalFrames = duration * FPS;
    }

    public void setTime(float seconds) {
        setDuration(seconds);
    }

    public void setTimeInSeconds(float seconds) {
        setDuration(seconds);
    }

    public void setInterval(float seconds) {
        setDuration(seconds);
    }

    public float getDuration() {
        return duration;
    }

    public float getTime() {
        return duration;
    }

    public float getTimeInSeconds() {
        return duration;
    }

    public float getMaxTime() {
        return duration;
    }

    public float getTotalTime() {
        return duration;
    }

    public float getTargetTime() {
        return duration;
    }

    public float getTotalFrames() {
        return totalFrames;
    }

    // ---- elapsed ----

    public float getElapsedFrames() {
        return elapsedFrames;
    }

    /** Elapsed seconds. */
    public float getElapsedTime() {
        return elapsedFrames / FPS;
    }

    public float getCurrentTime() {
        return getElapsedTime();
    }

    /** Whole elapsed seconds. */
    public int getElapsed() {
        return (int) getElapsedTime();
    }

    public float getRemainingTime() {
        return Math.max(0f, duration - getElapsedTime());
    }

    @Override
    public String toString() {
        return "Timer[" + getElapsedTime() + "/" + duration + (enabled ? " on" : " off") + "]";
    }
}
