package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.SpineSkeleton;

/**
 * Helpers of the enemy classes: angles towards targets and drawing an enemy's skeleton.
 */
public class EnemyUtils {

    /** Degrees from (x, y) to (tx, ty), with screen y pointing down (0 = right, 90 = up). */
    public static float angle(float x, float y, float tx, float ty) {
        return (float) Math.toDegrees(Math.atan2(y - ty, tx - x));
    }

    public static float getAngle(Entity from, Bone to) {
        return angle(from.position.x, from.position.y, to.getWorldX(), to.getWorldY());
    }

    public static float getAngle(Entity from, Entity to) {
        if (to == null) return 0;
        return angle(from.position.x, from.position.y, to.position.x, to.position.y);
    }

    public static float getAngleToTarget(float x, float y, Entity target) {
        if (target == null) return 0;
        return angle(x, y, target.position.x, target.position.y);
    }

    /** Draws the enemy's skeleton, if it has one. */
    public static void render(Enemy e, PolygonSpriteBatch batch, Point cam) {
        if (e == null || e.hidden || e.animation == null || e.animation.spineSkeleton == null) return;
        SpineSkeleton.drawSkeleton(batch, e.animation.spineSkeleton.skeleton, cam);
    }

    public static void drawEnemy(Enemy e, PolygonSpriteBatch batch, Point cam) {
        render(e, batch, cam);
    }
}
