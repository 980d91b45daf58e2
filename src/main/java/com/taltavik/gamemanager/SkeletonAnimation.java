package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * A Spine-driven Animation: the owner's skeleton (spineSkeleton), whose events and completions go
 * to the owner. Each update places the skeleton root at the owner's position, unless someone else
 * placed the root since the last update (parallax, camera-relative skeletons), then advances and
 * applies the animation.
 */
public class SkeletonAnimation extends Animation {

    /** Root position this animation set last; a different root means it was placed elsewhere. */
    public float placedX;
    public float placedY;
    private final Vector2 tempOffset = new Vector2();
    private final Vector2 tempSize = new Vector2();

    public SkeletonAnimation(Entity owner, SkeletonResources resources) {
        this(owner, new SpineSkeleton(owner, resources));
    }

    /**
     * applyPose: place the skeleton at the owner and apply its setup pose now, so bones and
     * bounds can be read before the first update.
     */
    public SkeletonAnimation(Entity owner, SkeletonResources resources, boolean applyPose) {
        this(owner, resources);
        if (applyPose) {
            followOwner();
            spineSkeleton.applyTransform();
            updateBoundingRect();
        }
    }

    public SkeletonAnimation(Entity owner, SpineSkeleton skeleton) {
        this.owner = owner;
        setSpineSkeleton(skeleton);
        if (skeleton.listener == null) {
            skeleton.setListener(owner);
        }
        placedX = skeleton.skeleton.getX();
        placedY = skeleton.skeleton.getY();
    }

    /**
     * Plays the animation with this id; forceRestart restarts it when it is already playing;
     * repeatCount -1 loops without end.
     */
    @Override
    public void setAnimation(int animation, boolean forceRestart, int repeatCount) {
        if (spineSkeleton == null) {
            return;
        }
        if (animation == spineSkeleton.currentAnimation && !forceRestart && !spineSkeleton.stopped) {
            spineSkeleton.repeatCount = repeatCount == 0 ? -1 : repeatCount;
            setCurrentAnimation(animation);
            return;
        }
        spineSkeleton.setAnimation(animation, repeatCount == 0 ? -1 : repeatCount);
        setCurrentAnimation(animation);
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        if (spineSkeleton != null) {
            spineSkeleton.repeatCount = repeatCount;
        }
    }

    /**
     * Plays the current animation loopCount more times in all (-1 forever); loops already done
     * count.
     */
    public void setLoopCount(int loopCount) {
        if (spineSkeleton != null) {
            spineSkeleton.repeatCount = loopCount < 0 ? -1 : spineSkeleton.loopsDone + loopCount;
            com.esotericsoftware.spine.AnimationState.TrackEntry entry = spineSkeleton.state.getCurrent(0);
            // A finished loop count is detected at a loop boundary, so the track keeps looping.
            if (entry != null && (loopCount < 0 || spineSkeleton.repeatCount > 1)) {
                entry.setLoop(true);
            }
        }
    }

    @Override
    public void update() {
        if (spineSkeleton == null) {
            return;
        }
        followOwner();
        spineSkeleton.update();
        syncCurrent();
        updateBoundingRect();
    }

    /**
     * Puts the skeleton root at x, y turned by rotation degrees, then steps the animation.
     */
    @Override
    public void updateAt(float x, float y, int rotation) {
        if (spineSkeleton == null) {
            return;
        }
        setPosition(x, y);
        spineSkeleton.skeleton.setPosition(x, y);
        spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        placedX = x;
        placedY = y;
        spineSkeleton.update();
        syncCurrent();
        updateBoundingRect();
    }

    @Override
    public void updateFrame() {
        update();
    }

    @Override
    public void advanceFrame() {
        update();
    }

    /**
     * Re-applies the pose at the current time without advancing it.
     */
    @Override
    public void refresh() {
        if (spineSkeleton == null) {
            return;
        }
        followOwner();
        spineSkeleton.applyPose();
        updateBoundingRect();
    }

    /**
     * Moves the root to the owner's position unless the root was placed elsewhere.
     */
    public void followOwner() {
        Skeleton s = spineSkeleton.skeleton;
        if (owner != null && owner.position != null && s.getX() == placedX && s.getY() == placedY) {
            s.setPosition(owner.position.x, owner.position.y);
        }
        placedX = s.getX();
        placedY = s.getY();
    }

    private void syncCurrent() {
        if (spineSkeleton.currentAnimation != currentAnimation) {
            setCurrentAnimation(spineSkeleton.currentAnimation);
        }
    }

    public void updateBoundingRect() {
        spineSkeleton.skeleton.getBounds(tempOffset, tempSize);
        if (!Float.isInfinite(tempOffset.x) && !Float.isInfinite(tempSize.x)) {
            boundingRect.set(tempOffset.x, tempOffset.y, tempSize.x, tempSize.y);
        } else {
            boundingRect.set(spineSkeleton.skeleton.getX(), spineSkeleton.skeleton.getY(), 0, 0);
        }
    }

    /**
     * Width of the skeleton as exported, or of its current pose when the data has none.
     */
    @Override
    public int getWidth() {
        if (spineSkeleton == null) {
            return 0;
        }
        float w = spineSkeleton.skeleton.getData().getWidth();
        if (w > 0) {
            return (int) w;
        }
        spineSkeleton.skeleton.getBounds(tempOffset, tempSize);
        return Float.isInfinite(tempSize.x) ? 0 : (int) tempSize.x;
    }

    @Override
    public int getHeight() {
        if (spineSkeleton == null) {
            return 0;
        }
        float h = spineSkeleton.skeleton.getData().getHeight();
        if (h > 0) {
            return (int) h;
        }
        spineSkeleton.skeleton.getBounds(tempOffset, tempSize);
        return Float.isInfinite(tempSize.y) ? 0 : (int) tempSize.y;
    }

    @Override
    public void deallocate() {
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        super.deallocate();
    }
}
