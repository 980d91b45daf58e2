/*
 * Places an army truck as a physics-driven, rideable prop. A flipped Spine skeleton supplies both
 * the drawing and an AABB collision tagged rideableVehicle. Each logic tick applies physics, then
 * advances the animation, then refreshes the collision from the new pose.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationTruck extends GameObject {
    public boolean isReleasing = false;

    public DecorationTruck(EntityMapInfo eMapInfo) {
        // The skeleton is built in the constructor, so the animation and collision exist before
        // any update or draw.
        super(9001, eMapInfo);
        setupSkeleton();
    }

    public void setupSkeleton() {
        animation = new SkeletonAnimation(this, BitmapCacher.truckSkeleton, true);
        animation.setAnimation(Constants.ARMY_TRUCK.id, false, -1);
        animation.spineSkeleton.skeleton.setFlipX(true);
        // The entity scale is applied to the root bone, so the whole skeleton takes that scale.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        // The collision uses only the attachments named boundingbox and boundingbox2.
        collision.boundingBoxNames.add("boundingbox");
        collision.boundingBoxNames.add("boundingbox2");
        collision.setCollisionTag("rideableVehicle");
        // Gravity 1 and a fall cap of 4 feed GameObjectUtils.updatePhysics in updateLogic.
        gravity = 1;
        maxDownwardVelocity = 4;
        animation.spineSkeleton.skeleton.findBone("bone2");
        animation.spineSkeleton.skeleton.findBone("A");
    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point cameraPos) {
        SpineSkeleton.paint(c, animation.spineSkeleton.skeleton, cameraPos);
        collision.paint(c, cameraPos);
    }

    @Override
    public void updateLogic() {
        GameObjectUtils.updatePhysics(this);
        animation.update();
        collision.update();
    }


    @Override
    public void onAnimationEvent(int eventId, float fParam, String sParam) {
    }


    @Override
    public void onDestroy() {
    }


    @Override
    public void deallocate() {
    }

    @Override
    public void onAnimationComplete(int timerId) {

    }

    public void onDeath() {

    }

    @Override
    public void dispose() {
        // Guards so that a re-entrant dispose returns at once.
        if (isReleasing) return;
        isReleasing = true;
        super.dispose();
        isReleasing = false;
    }
}
