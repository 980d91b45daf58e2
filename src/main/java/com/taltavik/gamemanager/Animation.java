package com.taltavik.gamemanager;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * The animation component of an Entity (Entity.animation). This base holds what every kind shares:
 * the owner, the current animation id, the frame sets and current frame of frame animations, and
 * the skeleton of Spine animations (spineSkeleton; skeleton, spine and state are the same object).
 * It can be used as it is (or through anonymous subclasses that size themselves with getWidth and
 * getHeight); FrameAnimation, SkeletonAnimation and TimelineFXAnimation fill in the behaviour.
 */
public class Animation {

    public Entity owner;

    /** Spine skeleton, if any; the four names hold the same object. */
    public SpineSkeleton spineSkeleton;
    public SpineSkeleton skeleton;
    public SpineSkeleton spine;
    public SpineSkeleton state;

    /** Particle effect of a TimelineFXAnimation. */
    public ParticleEffect timelineFX;

    /** Id (skeletons) or index (frame animations) of the current animation; the three names agree. */
    public int currentAnimation = -1;
    public int currentAnimationId = -1;
    public int currentState = -1;

    /** Frame sets of frame animations: frames[currentSequence][currentFrame]. */
    public SpriteFrame[][] frames;
    public int currentSequence;
    public int currentFrame;

    /** Bounds of the last drawn pose, in world coordinates. */
    public Rect boundingRect = new Rect();
    public float x;
    public float y;

    public Animation() {
    }

    /**
     * Sets the skeleton under all its names.
     */
    public void setSpineSkeleton(SpineSkeleton spineSkeleton) {
        this.spineSkeleton = spineSkeleton;
        this.skeleton = spineSkeleton;
        this.spine = spineSkeleton;
        this.state = spineSkeleton;
    }

    /**
     * Records the current animation under its three names.
     */
    public void setCurrentAnimation(int animation) {
        currentAnimation = animation;
        currentAnimationId = animation;
        currentState = animation;
        if (frames != null && animation >= 0 && animation < frames.length) {
            currentSequence = animation;
        }
    }

    /**
     * Chooses an animation: forceRestart restarts it when it is already the current one;
     * repeatCount -1 loops without end.
     */
    public void setAnimation(int animation, boolean forceRestart, int repeatCount) {
        if (animation != currentAnimation || forceRestart) {
            currentFrame = 0;
        }
        setCurrentAnimation(animation);
    }

    public void setRepeatCount(int repeatCount) {
    }

    /**
     * Shows a given frame of the current frame set.
     */
    public void setFrame(int frameIndex) {
        currentFrame = frameIndex;
    }

    /**
     * One frame step.
     */
    public void update() {
        advanceFrame();
    }

    /**
     * One frame step; dt is not used by the base.
     */
    public void update(int dt) {
        update();
    }

    public void update(boolean isActive) {
        updateIfActive(isActive);
    }

    public void updateIfActive(boolean isActive) {
        update();
    }

    public void updateFrame() {
        update();
    }

    /**
     * Steps the given number of frames.
     */
    public void updateFrames(int count) {
        for (int i = 0; i < count; i++) {
            update();
        }
    }

    /**
     * Moves to the next frame of the current frame set, wrapping to the first.
     */
    public void advanceFrame() {
        SpriteFrame[] set = getCurrentFrameSet();
        if (set != null && set.length > 0) {
            currentFrame = (currentFrame + 1) % set.length;
        }
    }

    /**
     * Appends a frame set; duration is the time of the whole set in milliseconds.
     */
    public void addFrames(SpriteFrame[] newFrames, int duration) {
        if (frames == null) {
            frames = new SpriteFrame[][]{newFrames};
        } else {
            SpriteFrame[][] grown = new SpriteFrame[frames.length + 1][];
            System.arraycopy(frames, 0, grown, 0, frames.length);
            grown[frames.length] = newFrames;
            frames = grown;
        }
    }

    public SpriteFrame[] getCurrentFrameSet() {
        if (frames == null || currentSequence < 0 || currentSequence >= frames.length) {
            return null;
        }
        return frames[currentSequence];
    }

    public SpriteFrame getCurrentSpriteFrame() {
        SpriteFrame[] set = getCurrentFrameSet();
        if (set == null || currentFrame < 0 || currentFrame >= set.length) {
            return null;
        }
        return set[currentFrame];
    }

    public int getCurrentFrameWidth() {
        SpriteFrame frame = getCurrentSpriteFrame();
        return frame == null ? 0 : frame.width;
    }

    public int getCurrentFrameHeight() {
        SpriteFrame frame = getCurrentSpriteFrame();
        return frame == null ? 0 : frame.height;
    }

    public int getFrameWidth() {
        return getCurrentFrameWidth();
    }

    public int getFrameHeight() {
        return getCurrentFrameHeight();
    }

    /**
     * Width of the current pose or frame.
     */
    public int getWidth() {
        return getCurrentFrameWidth();
    }

    public int getHeight() {
        return getCurrentFrameHeight();
    }

    /**
     * Places the animation (the skeleton root for Spine animations).
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Places the animation at x, y turned by rotation degrees, then steps it.
     */
    public void updateAt(float x, float y, int rotation) {
        setPosition(x, y);
        update();
    }

    /**
     * Re-applies the current pose.
     */
    public void refresh() {
    }

    /**
     * Drops the references so the animation can be collected.
     */
    public void deallocate() {
        frames = null;
        owner = null;
        timelineFX = null;
        spineSkeleton = null;
        skeleton = null;
        spine = null;
        state = null;
    }

    public void dispose() {
        deallocate();
    }
}
