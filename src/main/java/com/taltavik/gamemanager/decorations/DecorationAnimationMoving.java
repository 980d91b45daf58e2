/*
 * A decoration that can travel along a path. While path is set, each updateAnimation asks the path
 * for the next direction offset, moves by that offset times speed, optionally turns toward the
 * direction and syncs the skeleton. Without a path it behaves as the parent class. Bounds are
 * refreshed from the animation's bounding rect after every move and after logic. Visibility uses
 * those bounds with no depth shift.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;

public class DecorationAnimationMoving extends DecorationAnimation {

    public float velocityX;
    public float velocityY;
    public int rotationMode;
    public boolean isDisposing = false;

    public DecorationAnimationMoving (SkeletonResources spineContainer, EntityMapInfo mapInfo) {
        super(spineContainer, mapInfo);

        typeId = 99914;
        mapInfo.properties.containsKey("dontRotateWithParent");

        // Replaces the depth-based bounds from init with the animation's bounding rect.
        onAfterCreated();

        String temp = mapInfo.properties.getOrDefault("rotationType", "");

        // A missing or unknown rotationType leaves rotationMode at 0; in this class only 4
        // ("path") triggers updateRotation.
        switch (temp) {
            case "pingPong":
                rotationMode = 1;
                break;
            case "once":
                rotationMode = 2;
                break;
            case "loop":
                rotationMode = 3;
                break;
            case "path":
                rotationMode = 4;
                break;
        }
    }

    @Override
    public void updateAnimation () {
        if (path != null) {
            updatePathMovement();

            if (rotationMode == 4 && path != null) {
                updateRotation();
            }

            syncSkeleton();
        } else {
            super.updateAnimation();
        }
    }

    public final void updatePathMovement () {
        // The path returns the new direction offset, which moveAlongDirection then scales by
        // speed.
        offset = path.getNextOffset(position, offset, speed, pathType);
        moveAlongDirection();
    }

    public final void translate (float x, float y) {
        position.x += x;
        position.y += y;

        // Bounds follow every move so the visibility tests see the new position.
        onAfterCreated();
    }

    public final void updateRotation () {
        // A purely vertical offset aims at 90 when y is 0 or less, otherwise -90; other offsets
        // use the negated angle. Each frame moves 10% of the way, for example from 0 toward 90
        // gives 9.
        float targetAngle = (offset.x == 0)
                ? ((offset.y <= 0) ? 90 : -90)
                : -Utility.getAngle(offset.x, offset.y);
        rotation = Utility.lerp(rotation, targetAngle, 0.1F);
    }

    public final void moveAlongDirection () {
        // Velocities keep the last step taken, offset times speed on each axis.
        translate(velocityX = offset.x * speed, velocityY = speed * offset.y);
    }

    @Override
    public boolean isInsideRect (Rect rect) {
        // Anything with a wave counts as inside every rect.
        if (wave != null) {
            return true;
        }
        boolean sizeInside = false;
        boolean pathInside = false;
        boolean parentInside = false;
        boolean timeLineInside = false;

        // The parent's own test is used only when the parent's typeId is not -1.
        if (parent.typeId != -1) {
            parentInside = parent.isInsideRect(rect);
        }
        if (!parentInside && path != null) {
            pathInside = intersectsRect(rect);
        }
        if (timeLineManager != null) {
            timeLineInside = timeLineManager.entity.isInsideRect(rect);
        }
        // Inside when any of the parent, the path extent, the timeline entity or the own bounds
        // overlaps the rect.
        if (!parentInside && !pathInside && !timeLineInside && !isVisibleIn(rect)) {
            sizeInside = false;
        } else {
            sizeInside = true;
        }
        return sizeInside;
    }

    @Override
    public boolean isVisibleIn (Rect rect) {
        // Unlike the parent class, there is no depth shift and no GUI shortcut here.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void onAfterLogic () {

        animation.spineSkeleton.skeleton.setFlipX(flipDirection == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);

        if (isGUIEntity) {

            if (collision != null) {
                collision.update();
            }
        }

        // Bounds are refreshed from the animation's bounding rect after every logic step.
        onAfterCreated();
    }

    @Override
    public void onReset () {

    }

    @Override
    public void dispose () {
        // A separate flag from the parent's disposing guard, so this class and its parent each
        // guard their own dispose.
        if (isDisposing) {
            return;
        }
        isDisposing = true;

        super.dispose();
        isDisposing = false;
    }
}
