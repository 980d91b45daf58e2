/*
 * Steers bullets: each steering call first moves the bullet one step along its current angle and
 * only then turns the angle toward the target, so a new heading takes effect on the next call.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class BulletUtils {

    public static void homeTowardEntity(Bullet bullet, Entity target, float deltaTime) {
        // x is negated, so angle 0 gives velocity (-1, 0) and the bullet moves toward smaller x.
        bullet.velocity.x = -Utility.cos(bullet.angle);
        bullet.velocity.y = Utility.sin(bullet.angle);
        moveBullet(bullet);

        float targetX = target.position.x;
        float targetY = target.position.y;

        // A target with a shadow is aimed at through the shadow's world position instead of its
        // own position.
        if(target.shadow != null){
            targetX = target.shadow.getWorldX();
            targetY = target.shadow.getWorldY();
        }

        float targetAngle = (float) Utility.angleBetweenCoordinates(targetX, targetY, bullet.position.x, bullet.position.y);
        bullet.angle = Utility.interpolateAngle(bullet.angle, targetAngle, deltaTime * bullet.speedScale);
    }

    public static void turnTowardPoint(Bullet bullet, Point targetPoint, float deltaTime) {
        bullet.velocity.x = -Utility.cos(bullet.angle);
        bullet.velocity.y = Utility.sin(bullet.angle);
        moveBullet(bullet);

        float targetAngle = Utility.normalizeAngle((float) Utility.angleBetweenPoints(targetPoint, bullet.position));
        // When the gap is 180 or more, the target is shifted by 360 toward the current angle, e.g.
        // angle 10 and target 350 lerp toward -10.
        if (Math.abs(bullet.angle - targetAngle) >= 180.0f) targetAngle += (targetAngle > bullet.angle) ? -360.0f : 360.0f;
        // bullet.angle itself is not normalized here, so after a wrap it can stay below 0 or above
        // 360.
        bullet.angle = Utility.lerp(bullet.angle, targetAngle, deltaTime * bullet.speedScale);
    }

    public static void moveBullet(Bullet bullet) {
        advanceBullet(bullet, bullet.speed);
    }

    public static void advanceBullet(Bullet bullet, float frameDelta) {
        // For example, velocity (-1, 0), speed 5 and speedScale 2 move the bullet 10 units toward
        // smaller x.
        bullet.position.x += bullet.velocity.x * frameDelta * bullet.speedScale;
        bullet.position.y += bullet.velocity.y * frameDelta * bullet.speedScale;
    }
}
