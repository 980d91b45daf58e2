package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Entity;

/**
 * An axis-aligned box. With a fixed size it is centred on the owner's position (times
 * scaleX/scaleY); without one it takes the owner's animation size, or the owner's own bounds when
 * the animation has no size. Without an owner (particle effects) its bounds are set from outside
 * with setBounds, and it stays empty until then.
 */
public class CollisionAABB extends Collision {

    public float width;
    public float height;
    public float scaleX = 1;
    public float scaleY = 1;
    public boolean fixedSize;

    public CollisionAABB(Entity owner) {
        this.owner = owner;
        this.shape = this;
        update();
    }

    public CollisionAABB(Entity owner, int width, int height) {
        this.owner = owner;
        this.shape = this;
        this.width = width;
        this.height = height;
        this.fixedSize = true;
        update();
    }

    public void scale(float scaleX, float scaleY) {
        this.scaleX *= scaleX;
        this.scaleY *= scaleY;
    }

    /**
     * Fixes the unscaled width.
     */
    public void setWidth(float width) {
        fixSize();
        this.width = width / scaleX;
    }

    /**
     * Fixes the unscaled height.
     */
    public void setHeight(float height) {
        fixSize();
        this.height = height / scaleY;
    }

    /**
     * Keeps the current size from now on instead of following the owner.
     */
    private void fixSize() {
        if (!fixedSize) {
            width = (right - left) / scaleX;
            height = (bottom - top) / scaleY;
            fixedSize = true;
        }
    }

    @Override
    public void update() {
        if (owner == null || owner.position == null) {
            return;
        }
        float w;
        float h;
        if (fixedSize) {
            w = width;
            h = height;
        } else if (owner.animation != null && owner.animation.getWidth() > 0) {
            w = owner.animation.getWidth();
            h = owner.animation.getHeight();
        } else {
            w = owner.right - owner.left;
            h = owner.bottom - owner.top;
        }
        w *= scaleX;
        h *= scaleY;
        float cx = owner.position.x;
        float cy = owner.position.y;
        setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    public boolean isInside(float x, float y) {
        return !isEmpty() && x >= left && x <= right && y >= top && y <= bottom;
    }
}
