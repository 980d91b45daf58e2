package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.SpineSkeleton;

import e.b.a.u.s.e_2;

/**
 * Decorative truck with a "rideableVehicle" collision built from the two named bounding boxes. It
 * falls under gravity with downward speed capped at 4.
 */
public class DecorationTruck extends GameObject {
    public boolean isReleasing = false;

    public DecorationTruck(EntityMapInfo eMapInfo) {
        super(9001, eMapInfo);
        setupSkeleton();
    }

    public void setupSkeleton() {
        animation = new SkeletonAnimation(this, BitmapCacher.truckSkeleton, true);
        animation.setAnimation(Constants.ARMY_TRUCK.id, false, -1);
        animation.spineSkeleton.skeleton.v(true);
        animation.spineSkeleton.skeleton.n().w(getScaleX(), getScaleY());
        // The skeleton is updated once before the collision is created from it.
        animation.update();
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.boundingBoxNames.add("boundingbox");
        collision.boundingBoxNames.add("boundingbox2");
        collision.setCollisionTag("rideableVehicle");
        gravity = 1;
        maxDownwardVelocity = 4;
        animation.spineSkeleton.skeleton.b("bone2");
        animation.spineSkeleton.skeleton.b("A");
    }

    @Override
    public void render(e_2 c, Point cameraPos) {
        SpineSkeleton.paint(c, animation.spineSkeleton.skeleton, cameraPos);
        collision.paint(c, cameraPos);
    }

    @Override
    public void update() {
        GameObjectUtils.updatePhysics(this);
        animation.update();
        collision.update();
    }


    @Override
    public void onNotify(int eventId, float fParam, String sParam) {
    }


    @Override
    public void onDestroy() {
    }


    @Override
    public void deallocate() {
    }

    @Override
    public void onTimerEnd(int timerId) {

    }

    @Override
    public void onDeath() {

    }

    @Override
    public void release() {
        // Guards against re-entrant calls while super.release runs.
        if (isReleasing) return;
        isReleasing = true;
        super.release();
        isReleasing = false;
    }
}
