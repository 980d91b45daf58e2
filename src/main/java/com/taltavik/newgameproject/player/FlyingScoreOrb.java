package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFXTrail;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Orb that chases a control point moving toward the target, leaving trail sprites, and is removed
 * near the target.
 */
public class FlyingScoreOrb extends GameObject {
    public Point curvePoint = new Point();
    public Point targetPoint = new Point();
    public Timer trailTimer = new Timer(0.02f); // Interval between trail sprites
    public Timer delayTimer = new Timer(1); // Delay before the orb starts moving
    public VFXTrail trail;
    public float currentSpeed;
    public float speed;
    public boolean isWaiting;
    public int trailFrame = 0;
    public String spritePrefix = "starsHud";
    public float easing = 1;

    public FlyingScoreOrb() {
        super(379);
    }

    /**
     * Spawns a new FlyingScoreOrb and adds it to the PolygonMap.
     *
     * @param type         Type id.
     * @param pos          Initial orb position.
     * @param speed        Movement speed toward the target.
     * @param targetX      Destination x-coordinate.
     * @param targetY      Destination y-coordinate.
     * @param applyDelay   Whether to delay movement at spawn.
     * @param curvatureX   Horizontal distance to the control point.
     * @param trailSpacing Interval between trail sprites.
     * @return The spawned FlyingScoreOrb instance.
     */
    public static FlyingScoreOrb spawn(int type, Point pos, float speed, float targetX, float targetY, boolean applyDelay, float curvatureX, float trailSpacing) {
        // isWaiting is set before initialize. The orb is only queued in pendingEntities and does
        // not update until the map takes it in.
        FlyingScoreOrb orb = new FlyingScoreOrb();
        orb.isWaiting = applyDelay;
        orb.initialize(type, pos, speed, targetX, targetY, applyDelay, curvatureX, trailSpacing);
        PolygonMap.getInstance().pendingEntities.add(orb);
        return orb;
    }

    /**
     * Initializes orb properties, sets up the control point, target and optional delay.
     *
     * @param type       Type id.
     * @param pos        Starting position.
     * @param speed      Speed factor.
     * @param targetX    End x-coordinate.
     * @param targetY    End y-coordinate.
     * @param applyDelay Whether to wait before moving.
     * @param curvatureX Horizontal control-point offset.
     * @param spacing    Time interval for trail spawning.
     */
    public final void initialize(int type, Point pos, float speed, float targetX, float targetY, boolean applyDelay, float curvatureX, float spacing) {
        if (applyDelay) delayTimer.activate();
        trailTimer.setInterval(spacing);
        trailTimer.activate();

        position.x = pos.x;
        position.y = pos.y;
        this.speed = speed;

        // Control point offset horizontally from the start position
        curvePoint = new Point();
        // The control point is placed on the side toward GameManager.viewWidth / 2. For example,
        // with viewWidth 800, x = 600 and curvatureX 100, the control point starts at x = 500.
        int side = (position.x > GameManager.viewWidth / 2f) ? -1 : 1;
        curvePoint.x = position.x + side * curvatureX;
        curvePoint.y = position.y;

        // Setup target
        targetPoint.x = targetX;
        targetPoint.y = targetY;

        // Positive curvature eases speed up from speed / 5. For example, speed 20 starts at 4,
        // then lerp(4, 20, 0.06) gives 4.96. With easing 1 the orb reaches full speed on its first
        // step.
        if (curvatureX > 0) {
            easing = 0.06f;
        }
        currentSpeed = speed / 5f;

        // Initialize movement offset
        offset = Utility.unitVector(curvePoint.x, curvePoint.y, targetX, targetY);
    }

    /**
     * Sets the sprite prefix for trail effects.
     *
     * @param prefix Prefix string (e.g., "starsHud").
     */
    public void setSpritePrefix(String prefix) {
        spritePrefix = prefix;
    }

    @Override
    public void onIdle() {
        super.onIdle();
    }

    @Override
    public void onAnimationEvent(int trackId, float value, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackId) {
    }

    @Override
    public void onLoad() {
    }

    /**
     * Queues the orb with the map on every other call.
     *
     * @param g                Graphics context.
     * @param cameraPosition   Current camera offset.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPosition) {
        if (!hasUpdated) {
            PolygonMap.getInstance().addToUpdateQueue(this);
            hasUpdated = true;
        } else {
            hasUpdated = false;
        }
    }

    @Override
    public void updateLogic() {
    }

    /**
     * Performs movement steps and trail updates each frame.
     */
    @Override
    public void updateAnimation() {
        // Delay handling
        if (delayTimer.update()) isWaiting = false;
        if (!isWaiting) {
            // The control point stops within 18 units of the target, and the orb is removed within
            // 20. The chased point therefore settles next to the end point.
            if (Utility.distance(curvePoint, targetPoint) > 18) {
                // Move the control point toward the target
                curvePoint.x += offset.x * speed;
                curvePoint.y += offset.y * speed;
            }

            // Move toward the control point
            Point toTarget = Utility.unitVectorBetween(position, curvePoint);
            currentSpeed = Utility.lerp(currentSpeed, speed, easing);
            position.x += toTarget.x * currentSpeed;
            position.y += toTarget.y * currentSpeed;

            // Spawn trail sprite when timer fires
            if (trailTimer.update()) {
                // Frames run 1 to 5: incremented before building the key and reset after reaching
                // 5.
                trailFrame++;
                String key = spritePrefix + trailFrame;
                VFXTrail.create(
                        PlatformService.lookupId(key),
                        position,
                        false,
                        1,
                        0,
                        3.0f,
                        AboveGUIEntitiy.getInstance()
                );
                if (trailFrame >= 5) trailFrame = 0;
            }

            // Check arrival at target
            float distToEnd = Utility.distance(position, targetPoint);
            if (distToEnd <= 20) {
                setToRemove(true);
            }
        }

        // Attach trail to orb if exists
        if (trail != null) {
            trail.position.x = position.x;
            trail.position.y = position.y;
        }
    }
}
