package com.taltavik.gamemanager.collisions;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;

/**
 * The axis-aligned box around a skeleton's bounding-box attachments (those named in
 * boundingBoxNames, or all), or around its drawn pose when it has none; a point test is a box
 * test.
 */
public class CollisionSpineAABB extends Collision {

    public CollisionSpine boxes;

    public CollisionSpineAABB(Skeleton skeleton, Entity owner) {
        this.owner = owner;
        this.boxes = new CollisionSpine(skeleton);
        // The names are shared, so names added here choose the boxes.
        this.boxes.boundingBoxNames = boundingBoxNames;
        update();
    }

    @Override
    public void update() {
        if (boxes == null) {
            return;
        }
        boxes.update();
        setBounds(boxes.left, boxes.top, boxes.right, boxes.bottom);
    }

    @Override
    public boolean isInside(float x, float y) {
        return !isEmpty() && x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public void deallocate() {
        if (boxes != null) {
            boxes.deallocate();
        }
        boxes = null;
        super.deallocate();
    }
}
