/*
 * Falling parachute object driven by a Spine animation that settles onto ground polygons. The
 * constructor loads shared attributes from a CSV once, lets map properties override gravity and
 * maximum fall speed, then starts the idle animation and picks a box or skeleton collision. Each
 * updateAnimation applies vertical motion and snaps to the ground while no children are attached.
 * It plays the drop animation once a children list exists and the object is initialized. The
 * object removes itself when the open or drop animation completes.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Parachute extends GameObject {


    public static Bitmap cachedBitmap = null;
    /**
     * Shared by all parachutes: loadAttributes fills it only once, clearAttributes drops it, and
     * releaseAttributes disposes it.
     */
    public static ConfigrationAttributes attributes;

    public Parachute(EntityMapInfo entityMapInfo) {
        super(111, entityMapInfo);
        loadAttributes();
        readConfig(entityMapInfo.properties);
        initAnimation();
    }

    public static void clearAttributes() {
        attributes = null;
    }

    public static void alignToGround(GameObject obj) {
        // Probes for a ground polygon at the object's x, half its collision height below its
        // centre. When one is found, the object is snapped and tilted and initialized is set;
        // otherwise initialized is cleared.
        float xPosCorner = obj.position.x;


        float yPosCorner = obj.position.y + ((obj.collision.getHeight()) / 2);
        CollisionPoly polygon = PolygonMap.getInstance().findPolygon(xPosCorner, yPosCorner, CollisionPoly.DEFAULT_MASK);

        if (polygon != null) {


            // pairs of (y, angle) where the polygon crosses the given x
            float verticesArray[] = polygon.getIntersectionsAt(xPosCorner);
            int closestVertex = 0;
            // Steps over the even (y) entries to find the crossing closest to the object's y. For
            // example, crossings at 120 and 400 with the object at 380 choose 400.
            float distanceFromClosestVertex = Math.abs(obj.position.y - (verticesArray[closestVertex]));
            for (int i = 2; i < verticesArray.length; i += 2) {
                float distance = Math.abs(obj.position.y - (verticesArray[i]));
                if (distance < distanceFromClosestVertex) {
                    distanceFromClosestVertex = distance;
                    closestVertex = i;
                }
            }
            float targetAngle = (verticesArray[closestVertex + 1]);
            // An angle of 90 is treated as flat; any other angle is mirrored by the negated
            // slopeDirection.
            if (targetAngle == 90.0F) {
                targetAngle = 0;
            } else {
                targetAngle *= -obj.slopeDirection;
            }


            // Keeps the lerp on the short way round: a current angle of 10 and a target of 350
            // differ by 340, so the target becomes -10.
            if (Math.abs(obj.angle - targetAngle) > 180) {
                targetAngle = (targetAngle - 360);
            }
            obj.angle = Utility.lerpAngle(obj.angle, targetAngle, 0.4f);

            float y = verticesArray[closestVertex];
            // Rests the object's bottom on the crossing, rounding up. For example, y 300 with
            // height 41 gives 279.5, which is stored as 280.
            obj.position.y = (float)Math.ceil(y- (obj.collision.getHeight() / 2));
            obj.initialized = true;
        } else {
            obj.initialized = false;
        }
    }

    public static void releaseAttributes() {
        if (attributes != null)
            attributes.dispose();
        attributes = null;
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onAnimationEvent(int trackId, float time, String eventLabel) {

    }

    @Override
    public void onAnimationComplete(int trackId) {
        if (trackId == Constants.PARACHUTE.OPEN || trackId == Constants.PARACHUTE.DROP) {
            setToRemove(true);
        }
    }

    @Override
    public void updateLogic() {

    }

    public void loadAttributes() {
        if (attributes != null) {
            return;
        }

        attributes = new ConfigrationAttributes("Configs/GameObjects/parachute.csv");
    }

    public final void readConfig(DictionaryKeyValue<String, String> properties) {
        // Each property overrides the CSV value. loadAttributes must run first because the
        // fallback reads attributes.
        gravity = properties.containsKey("gravity") ? Float.parseFloat(properties.get("gravity")) : attributes.gravity;
        maxDownwardVelocity = properties.containsKey("maxDownwardVelocity") ? Float.parseFloat(properties.get("maxDownwardVelocity")) : attributes.maxDownwardVelocity;
    }

    public void playOpenAnimation() {
        animation.setAnimation(Constants.PARACHUTE.OPEN, false, 1);
    }

    public void initAnimation() {

        animation.setAnimation(Constants.PARACHUTE.IDLE, false, -1);
        // Game.isAdDelayed selects a plain box collision; otherwise collision uses the skeleton.
        if (Game.isAdDelayed) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        }
        animation.update();
        animation.update();

    }

    @Override
    public void updateAnimation() {
        GameObjectUtils.applyVerticalMotion(this);
        // Ground snapping, and the collision update below, run only while no children are
        // attached.
        if (children == null || children.size() == 0) {
            alignToGround(this);
        }
        if (children != null && initialized) {
            playDropAnimation();
        }

        // Once out of idle, the position follows SimpleObject's residual speed.
        if (animation.currentAnimation != Constants.PARACHUTE.IDLE) {
            applyPlatformOffset();
        }
        animation.update();

        if (children == null || children.size() == 0) {
            collision.update();
        }


    }

    public final void playDropAnimation() {
        animation.setAnimation(Constants.PARACHUTE.DROP, false, 1);
    }

    public final void applyPlatformOffset() {
        if (SimpleObject.getInstance() != null) {
            // Subtracts SimpleObject's residual speed, scaled by healthMultiplier, only when that
            // instance exists.
            this.position.x -= SimpleObject.getInstance().residualSpeed.x * healthMultiplier;
            this.position.y -= SimpleObject.getInstance().residualSpeed.y * healthMultiplier;
        }

    }

    @Override
    public void onAfterCreated() {
        // The bounds reach four heights above the centre but only half a height below. For
        // example, height 100 at scale 1 gives top y-400 and bottom y+50.
        left = position.x - ((animation.getWidth() * getScaleX()) / 2);
        right = position.x + ((animation.getWidth() * getScaleX()) / 2);
        bottom = position.y + ((animation.getHeight() * getScaleY()) / 2);
        top = position.y - ((animation.getHeight() * getScaleY() * 4));
    }

    public boolean isDestroying = false;

    @Override
    public void dispose() {

        // The flag blocks a nested dispose while super.dispose runs and is reset afterward.
        if (isDestroying) {
            return;
        }

        isDestroying = true;
        super.dispose();


        isDestroying = false;
    }

    @Override
    public void deallocate() {
        // cachedBitmap is static, so deallocating any parachute disposes the bitmap shared by all
        // of them.
        if (cachedBitmap != null) {
            cachedBitmap.dispose();
        }

        cachedBitmap = null;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point offset) {

        SpineSkeleton.drawSkeleton(c, animation.spineSkeleton.skeleton, offset);
        // bounds is applied as the skeleton colour after drawing, so it takes effect on the next
        // draw.
        if (bounds != null)
            animation.spineSkeleton.skeleton.setColor(bounds);

        if (collision != null) {
            collision.paint(c, offset);
        }
    }

}
