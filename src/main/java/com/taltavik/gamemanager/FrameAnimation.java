/*
 * Plays frame-by-frame sprite animations. It holds several frame sets, each with per-frame times
 * in milliseconds, and setAnimation picks the set to play. Each update compares the system clock
 * with the current frame's time, scaled by the owner's healthMultiplier, and moves on at most one
 * frame. Frame sets are appended with addFrames, addBitmaps or setFrames, which split a total time
 * evenly across the frames. When a set wraps past its last frame the repeat count drops; at zero
 * the owner and listener are told, and playback stops. Changes to the frame set and index fields
 * are copied into the inherited Animation fields through syncFrameFields.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends Animation {
    /**
     * Per-frame display times in milliseconds, parallel to frameSets: frameDurations[a][f] is how
     * long frame f of set a shows before the next one.
     */
    public int[][] frameDurations;
    /**
     * System time in milliseconds when the current frame began; advanceFrame measures elapsed time
     * from here.
     */
    public long lastFrameTime;
    /**
     * Re-entry guard for dispose.
     */
    public boolean disposing = false;
    /** Frame sets by animation index; Animation.frames is the same array. */
    public SpriteFrame[][] frameSets;
    public int animationIndex;
    public int frameIndex;
    /** Cycles left; -1 loops without end. */
    public int repeatCount;
    /** Also told when the last repeat ends. */
    public com.taltavik.platform.AnimationEventListener listener;

    public FrameAnimation(Entity owner) {
        // Both arrays start with one empty slot, which the first addFrames or addBitmaps fills
        // instead of growing the arrays.
        frameSets = new SpriteFrame[1][];
        frameDurations = new int[1][];
        // The first frame's timing starts at construction, not at the first update.
        lastFrameTime = System.currentTimeMillis();
        repeatCount = -1;
        this.owner = owner;
        syncFrameFields();
    }

    @Override
    public void dispose() {
        // If super.dispose() calls dispose again through this override, the flag makes that nested
        // call return at once.
        if (disposing) {
            return;
        }
        disposing = true;

        frameDurations = null;
        super.dispose();

        disposing = false;
    }

    @Override
    public void addFrames(SpriteFrame[] frames, int duration) {
        // The arrays grow only when the last slot is taken, and both grow together so they stay
        // parallel.
        if (frameSets[frameSets.length - 1] != null) {
            frameSets = Utility.extendSpriteFrameArray(frameSets, 1);
            frameDurations = Utility.extendIntArray(frameDurations, 1);
        }
        frameSets[frameSets.length - 1] = frames;

        int[] frameDurations2 = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            // Integer division: 1000 ms over 3 frames gives 333 ms each, so the set lasts 999 ms.
            // An empty frames array skips the loop, so no division by zero happens.
            frameDurations2[i] = duration / frames.length;
        }
        frameDurations[frameDurations.length - 1] = frameDurations2;
        syncFrameFields();
    }

    @Override
    public int getCurrentFrameHeight() {
        // Reads the SpriteFrame at the current indices, so a set must have been added and
        // animationIndex must name it.
        return frameSets[animationIndex][frameIndex].height;
    }

    @Override
    public int getCurrentFrameWidth() {
        return frameSets[animationIndex][frameIndex].width;
    }

    @Override
    public void deallocate() {
        // Unlike dispose, this drops the frame sets and the owner; the sync then sets the
        // inherited frames to null as well.
        frameSets = null;
        owner = null;
        frameDurations = null;
        syncFrameFields();
    }

    @Override
    public void setAnimation(int animationIndex, boolean forceRestart, int repeatCount) {
        // True when forceRestart is set or the index differs. Only then are the frame, repeat
        // count and timer reset; otherwise the repeatCount argument is ignored and playback
        // carries on.
        if ((this.animationIndex == animationIndex && forceRestart) || this.animationIndex != animationIndex) {
            frameIndex = 0;
            this.repeatCount = repeatCount;
            lastFrameTime = System.currentTimeMillis();
        }
        this.animationIndex = animationIndex;
        syncFrameFields();
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    public void advanceFrame() {
        // Zero means the last repeat has ended, and the animation holds on frame 0 until
        // setRepeatCount or a restart through setAnimation.
        if (repeatCount == 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        float healthTimeScale = 1;
        if (owner != null) {
            // A multiplier above 1 shortens frames: with 2, a 100 ms frame advances once more than
            // 50 ms have passed.
            healthTimeScale = owner.healthMultiplier;
        }
        // A duration of -1 holds the current frame
        if (frameDurations[animationIndex][frameIndex] != -1 && currentTime - lastFrameTime > frameDurations[animationIndex][frameIndex]*(1f/healthTimeScale)) {
            frameIndex++;
            lastFrameTime = currentTime;
            syncFrameFields();

            // Wrapping past the last frame counts as one finished cycle.
            if (frameIndex >= frameSets[animationIndex].length) {
                frameIndex = 0;

                // From -1 the count goes to -2, -3 and so on and never reaches 0, so an endless
                // loop is never reported as complete. Starting from 2, the second wrap reaches 0
                // and notifies the owner and listener.
                repeatCount--;
                syncFrameFields();
                if (owner != null && repeatCount == 0) {
                    owner.onAnimationComplete(animationIndex);
                }
                if (listener != null && repeatCount == 0) {
                    listener.onAnimationComplete(animationIndex);
                }
            }
        }
    }

    @Override
    public void update(int dt) {
        // Timing comes from the system clock in advanceFrame, so dt has no effect.
        advanceFrame();
    }

    @Override
    public void updateIfActive(boolean isActive) {
        // Advances whether isActive is true or false.
        advanceFrame();
    }

    public void addBitmaps(Bitmap[] bitmaps, int duration) {
        // Uses the same growth and even split as addFrames, after wrapping each bitmap as a
        // full-size frame.
        if (frameSets[frameSets.length - 1] != null) {
            frameSets = Utility.extendSpriteFrameArray(frameSets, 1);
            frameDurations = Utility.extendIntArray(frameDurations, 1);
        }

        frameSets[frameSets.length - 1] = toSpriteFrames(bitmaps);

        int[] frameDurations2 = new int[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            frameDurations2[i] = duration / bitmaps.length;
        }
        frameDurations[frameDurations.length - 1] = frameDurations2;
        syncFrameFields();
    }

    public final SpriteFrame[] toSpriteFrames(Bitmap[] bitmaps) {
        SpriteFrame[] frames = new SpriteFrame[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            // Each frame covers the whole bitmap with no offset.
            frames[i] = new SpriteFrame();
            frames[i].bitmap = bitmaps[i];
            frames[i].offsetX = 0;
            frames[i].offsetY = 0;
            frames[i].width = bitmaps[i].getWidth();
            frames[i].height = bitmaps[i].getHeight();
        }
        return frames;
    }

    /**
     * Adds a frame set in which every frame lasts frameDuration milliseconds.
     */
    public void setFrames(SpriteFrame[] frames, int frameDuration) {
        // The total is multiplied out so that the division in addFrames gives the per-frame time
        // back: 100 ms times 4 frames is 400, and 400 / 4 = 100.
        addFrames(frames, frameDuration * frames.length);
    }

    /**
     * Copies the frame state into the names Animation readers use (frames, currentAnimation,
     * currentSequence, currentFrame).
     */
    public final void syncFrameFields() {
        // frames refers to the same array as frameSets, so an append that replaces the array must
        // sync again.
        frames = frameSets;
        currentFrame = frameIndex;
        currentSequence = animationIndex;
        currentAnimation = animationIndex;
        currentAnimationId = animationIndex;
        currentState = animationIndex;
    }
}
