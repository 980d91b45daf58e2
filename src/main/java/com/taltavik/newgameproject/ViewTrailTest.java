/*
 * A test view for bullet trails. It has two anonymous entities: one fixed at (400,400) whose angle
 * grows on each update, and one pinned to mid-screen on x that moves vertically. Each entity gets
 * a "fireTrail" trail from BulletTrailPool. update() moves both entities and then advances both
 * trails. renderScene() draws the entities and then paints laserCollider. The rotating entity's
 * drawEntity rebuilds laserCollider's quad, so the collider is current only after that draw. Key
 * releases tune the trails' tailFactor and swap trail1 for a pool trail with a different index.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

public class ViewTrailTest extends GameView
{
    public SkeletonAnimation skeletonAnimation;
    public Entity rotatingEntity;
    public Entity bouncingEntity;
    public BitmapTrail trail1, trail2;
    public Bone bulletImage1, bulletImage2;
    public Collision laserCollider;
    public Timer fastTimer = new Timer(0.01f);
    public Timer slowTimer;

    public ViewTrailTest()
    {
        super();
        new ArrayList<BitmapTrail>();
        new ArrayList<Bone>();
        slowTimer = new Timer(1.0f);
        BitmapCacher.noOpWithFlag(false);

        float laserLength = 400;
        // The four zeroed corner points are overwritten by the rotating entity's drawEntity on
        // every frame.
        laserCollider = new CollisionPoly("laserCollider", new float[]{laserLength, laserLength, 1}, new float[4][2], 0, laserLength, 0, laserLength, null);
        bouncingEntity = new Entity() {

            public float bounceSpeed = 1.0f;

            @Override
            public void updateAnimation() {
                // X is pinned to half of GameManager.viewWidth; only y moves.
                position.x = GameManager.viewWidth / 2;

                // y moves by offset.y times bounceSpeed. With offset.y 3, y moves 3 per update.
                // Once y passes viewHeight or drops below 0 the sign flips and it moves back.
                // Because the check runs after the move, y stays outside the range for one step.
                position.y += offset.y * bounceSpeed;
                if (position.y > GameManager.viewHeight || position.y < 0) {
                    bounceSpeed *= -1;
                }
            }

            @Override
            public void updateLogic() {

            }

            @Override
            public void onAnimationEvent(int trackIndex, float time, String eventName) {

            }

            @Override
            public void onAnimationComplete(int trackIndex) {

            }

            @Override
            public void drawEntity(PolygonSpriteBatch c, Point cameraPos) {

            }

            @Override
            public void onReset() {

            }
        };


        rotatingEntity = new Entity() {
            public float rotationAngle = 0.0f;

            @Override
            public void updateAnimation() {
                // The angle grows by 2 on each update and is never wrapped.
                rotationAngle += 2.0f;
                position.x = 400;
                position.y = 400;
            }

            @Override
            public void updateLogic() {

            }

            @Override
            public void onAnimationEvent(int trackIndex, float time, String eventName) {

            }

            @Override
            public void onAnimationComplete(int trackIndex) {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void drawEntity(PolygonSpriteBatch c, Point cameraPos) {
                Bitmap.drawMarker(c, position.x, position.y);
                // The beam end is 800 px to the right of the entity, rotated by rotationAngle.
                float destX = Utility.getRotatedX(position.x, position.y, position.x + 800, position.y, rotationAngle);
                float destY = Utility.getRotatedY(position.x, position.y, 800 + position.x, position.y, rotationAngle);
                Bitmap.drawMarker(c, destX, destY);

                // Rebuild the collider as a quad of half-width spineSpeed along the beam
                float spineSpeed = 8;
                // At angle 0 (dx = -800, dy = 0) slope is 0, so xdiff = 0 and ydiff = 8. The quad is
                // then (0,8), (0,-8), (800,-8), (800,8) relative to the entity.
                float slope = Utility.atan((position.y - destY) / (position.x - destX));
                float xdiff = spineSpeed * Utility.sin(slope);
                float ydiff = spineSpeed * Utility.cos(slope);
                float p1X = -xdiff;
                float p1Y = 0 + ydiff;
                float p2X = 0 + xdiff;
                float p2Y = 0 - ydiff;
                float p3X = destX - position.x + xdiff;
                float p3Y = destY - position.y - ydiff;
                float p4X = destX - position.x - xdiff;
                float p4Y = destY - position.y + ydiff;
                // The corners are stored relative to the entity and the centre is set to the
                // entity's own position, so the quad follows the entity.
                CollisionPoly poly = laserCollider.collisionPoly;
                poly.points[0].x = p1X;
                poly.points[0].y = p1Y;
                poly.points[1].x = p2X;
                poly.points[1].y = p2Y;
                poly.points[2].x = p3X;
                poly.points[2].y = p3Y;
                poly.points[3].x = p4X;
                poly.points[3].y = p4Y;
                poly.center[0] = position.x;
                poly.center[1] = position.y;
            }
        };

        // The pool is loaded before any obtainTrail call below.
        BulletTrailPool.load();

        skeletonAnimation.setAnimation(PlatformService.getResourceId("playerBullet22"), false, -1);
        // The skeleton's "bullet1" and "bullet2" bones are handed to the two trails' metadata, one
        // per entity.
        bulletImage1 = skeletonAnimation.spineSkeleton.skeleton.findBone("bullet1");
        bulletImage2 = skeletonAnimation.spineSkeleton.skeleton.findBone("bullet2");

        trail1 = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", rotatingEntity, 16, 0, bulletImage1), rotatingEntity);
        trail2 = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", bouncingEntity, 16, 0, bulletImage2), bouncingEntity);
        slowTimer.start();
        fastTimer.start();
    }

    @Override
    public void resume() { }

    @Override
    public void renderOverlay(PolygonSpriteBatch c) {
        // No-Op;
    }

    @Override
    public void onExit() {
        // No-Op;
    }

    @Override
    public void deallocate() {
        // No-Op;
    }

    @Override
    public void renderScene(PolygonSpriteBatch c, float deltaTime) {
        // The rotating entity is drawn before the collider is painted because that draw writes the
        // quad that paint() shows.
        rotatingEntity.drawEntity(c, Point.ZERO);
        bouncingEntity.drawEntity(c, Point.ZERO);
        laserCollider.paint(c, Point.ZERO);
    }

    @Override
    public void keyReleased(int keyCode, int type) {
        // Key 158 raises trail1's tailFactor by 0.1 and wraps it to 0.1 once it goes past 1.0, so
        // 0.95 becomes 1.05 and then 0.1. It also speeds the bouncing entity by raising offset.y
        // by 1.
        if (keyCode == 158) {
            trail1.tailFactor += 0.1;
            if (trail1.tailFactor > 1.0f) {
                trail1.tailFactor = 0.1f;
            }
            bouncingEntity.offset.y += 1;
        }
        // Key 170 replaces trail1 with a new pool trail at the next index and keeps the previous
        // tailFactor. The new trail is given a null bone. This key also lowers offset.y by 1.
        if (keyCode == 170) {
            float tailFactor = trail1.tailFactor;
            trailIndex++;
            // trailIndex starts at 7, so the first press gives 8 and is reset to 2. After that the
            // index cycles 3, 4, 5, 2.
            if (trailIndex > 5) {
                trailIndex = 2;
            }
            trail1 = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", rotatingEntity, trailIndex, 0, null), rotatingEntity);
            trail1.tailFactor = tailFactor;
            bouncingEntity.offset.y -= 1;
        }
        if (keyCode == 159) {
            // Key 159 raises trail2's tailFactor by 0.01 and wraps it to 0.0 once it goes past
            // 1.0.
            trail2.tailFactor += 0.01;
            if (trail2.tailFactor > 1.0f) {
                trail2.tailFactor = 0.0f;
            }
        }
        if (keyCode == 160) {
            // Key 160 lowers trail2's tailFactor by 0.01 and clamps it at 0.0.
            trail2.tailFactor -= 0.01;
            if (trail2.tailFactor < 0.0f) {
                trail2.tailFactor = 0.0f;
            }
        }
    }

    public void keyRepeated(int keyCode, int type) {
        // No-Op;
    }

    @Override
    public void keyPressed(int keyCode, int type) {
        // No-Op;
    }

    @Override
    public void pointerPressed(int type, int x, int y) {
        // No-Op;
    }

    @Override
    public void pointerDragged(int type, int x, int y) {
        // No-Op;
    }

    @Override
    public void pointerReleased(int type, int x, int y) {
        // No-Op;
    }

    @Override
    public void onEntityEvent(int type, String data) {
        // No-Op;
    }

    @Override
    public void onDialogResult(int deviceId, int buttonId, String[] labels) {
        // No-Op;
    }

    @Override
    public void paint3D(ModelBatch renderer) {
        // No-Op;
    }

    @Override
    public void pause() {
        // No-Op;
    }


    public int trailIndex = 7;

    @Override
    public void update()
    {
        // The entities move first, then the trails attached to them are updated.
        rotatingEntity.updateAnimation();
        bouncingEntity.updateAnimation();
        // Both trails are advanced each update.
        trail1.update();
        trail2.update();
    }

    @Override
    public void onAdDownloaded(String str) {
        // No-Op;
    }

    @Override
    public void onAdDownloadFailed(String str) {
        // No-Op;
    }

}
