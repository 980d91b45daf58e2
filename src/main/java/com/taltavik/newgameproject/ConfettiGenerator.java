/*
 * Simulates a fixed pool of 150 falling confetti particles kept in parallel arrays indexed by
 * particle number: positions, scales, fall speeds, sway phases and frame animations. The lazily
 * built shared instance loads the confetti frames, then creates a host object, then fills every
 * slot, in that order, because each FrameAnimation is constructed with the host. Callers toggle
 * setActive, then call updateParticles to move and animate each particle and render to draw it;
 * both do nothing while inactive. Particles that fall below the view are respawned above it, so
 * the pool is reused and never grows.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ConfettiGenerator {
    /**
     * Null until getInstance first runs, and null again after releaseInstance.
     */
    public static ConfettiGenerator instance;

    public Point[] positions;
    public float[] scales;
    public float[] fallSpeeds;
    public float[] swayPhases;
    public FrameAnimation[] animations;

    public GameObject host;

    private static final int CONFETTI_COUNT = 150;
    /**
     * Gates both updateParticles and render; dispose sets it back to false.
     */
    public boolean active;

    public ConfettiGenerator() {
        BitmapCacher.loadConfettiFrames();
        createHostObject();
        initParticles();
    }

    public static void releaseInstance()
    {
        if (instance != null)
        {
            instance.dispose();
        }
        // Cleared after dispose so the next getInstance builds a fresh generator with newly
        // created particles.
        instance = null;
    }
    public static ConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new ConfettiGenerator();
        }
        return instance;
    }

    public void dispose() {
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;
        if (fallSpeeds != null) {
            fallSpeeds = null;
        }

        if (scales != null) {
            scales = null;
        }

        if (swayPhases != null) {
            swayPhases = null;
        }
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                // Each animation is disposed before its slot is dropped, then the array itself is
                // released.
                animations[i].dispose();
                animations[i] = null;
            }
        }
        animations = null;

        if (host != null) {
            host = null;
        }
        active = false;
    }

    // Empty object that only serves as the owner of the confetti animations
    public final void createHostObject() {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.initialize();
        host = new GameObject(-1, entityMapInfo) {
            @Override
            public void drawEntity(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

            }

            @Override
            public void onAnimationEvent(int id, float x, String y) {

            }

            @Override
            public void deallocate() {

            }

            @Override
            public void onAnimationComplete(int state) {

            }

            @Override
            public void updateLogic() {

            }

            public void updateObjectBounds() {

            }
        };
    }

    public final int randomXPosition(int i) {
        return PlatformService.randomIntInRange(0, GameManager.viewWidth);
    }

    public final float randomScale() {
        return PlatformService.randomFloatInRange(0.5f, 0.8f);
    }

    public final float randomFallSpeed() {
        return PlatformService.randomFloatInRange(3f, 4f);
    }

    public final float randomStartY() {
        // Start heights are multiples of -100, at or above the top edge; a random value of 3 gives
        // -300, so particles enter the view at staggered times.
        return PlatformService.randomInt(5) * -100;
    }

    public final void initParticles() {
        positions = new Point[CONFETTI_COUNT];
        scales = new float[CONFETTI_COUNT];
        fallSpeeds = new float[CONFETTI_COUNT];
        swayPhases = new float[CONFETTI_COUNT];
        animations = new FrameAnimation[CONFETTI_COUNT];

        for (int i = 0; i < CONFETTI_COUNT; i++) {
            positions[i] = new Point();
            positions[i].x = randomXPosition(i);
            positions[i].y = randomStartY();
            fallSpeeds[i] = randomFallSpeed();
            // The sway phase starts at a random value from randomFloat(90.0f), so particles swing
            // out of step with each other.
            swayPhases[i] = PlatformService.randomFloat(90.0f);
            scales[i] = randomScale();
            // The host must already exist here, which is why the constructor calls
            // createHostObject before initParticles.
            animations[i] = new FrameAnimation(host);
            assignAnimation(i);
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (active) {
            for (int i = 0; i < CONFETTI_COUNT; i++) {
                // Each position is the particle's centre: a 40x20 frame at (100, 50) draws from
                // (80, 40), pivoting on its half size with no rotation and the particle's scale on
                // both axes.
                float x = positions[i].x - animations[i].getCurrentFrameWidth() / 2;
                float y = positions[i].y - animations[i].getCurrentFrameHeight() / 2;
                SpriteFrame frame = animations[i].frames[animations[i].currentAnimation][animations[i].currentFrame];
                Bitmap.drawFrame(polygonSpriteBatch, frame, x, y, animations[i].getCurrentFrameWidth() / 2, animations[i].getCurrentFrameHeight() / 2, 0, scales[i], scales[i], Point.ZERO);
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            for (int i = 0; i < CONFETTI_COUNT; i++) {
                // Activation reshuffles only the heights; x, scale, speed, phase and current frame
                // carry over from before.
                positions[i].y = randomStartY();
            }
        }
    }

    public final void assignAnimation(int i) {
        // Each of the 15 cases adds one frame set; case 7 passes 300 where all the others pass
        // 1200.
        switch (PlatformService.randomInt(15)) {
            case 0:
                animations[i].addFrames(BitmapCacher.redCircleConfettiFrames, 1200);
                break;
            case 1:
                animations[i].addFrames(BitmapCacher.yellowCircleConfettiFrames, 1200);
                break;
            case 2:
                animations[i].addFrames(BitmapCacher.greenSquareConfettiFrames, 1200);
                break;
            case 3:
                animations[i].addFrames(BitmapCacher.pinkSquareConfettiFrames, 1200);
                break;
            case 4:
                animations[i].addFrames(BitmapCacher.orangeSquareConfettiFrames, 1200);
                break;
            case 5:
                animations[i].addFrames(BitmapCacher.orangeCircleConfettiFrames, 1200);
                break;

            case 6:
                animations[i].addFrames(BitmapCacher.ribbonFrames1, 1200);
                break;
            case 7:
                animations[i].addFrames(BitmapCacher.sparkleFrames, 300);
                break;
            case 8:
                animations[i].addFrames(BitmapCacher.redSquareConfettiFrames, 1200);
                break;
            case 9:
                animations[i].addFrames(BitmapCacher.blueSquareConfettiFrames, 1200);
                break;
            case 10:
                animations[i].addFrames(BitmapCacher.ribbonFrames2, 1200);
                break;
            case 11:
                animations[i].addFrames(BitmapCacher.ribbonFrames3, 1200);
                break;
            case 12:
                animations[i].addFrames(BitmapCacher.ribbonFrames4, 1200);
                break;
            case 13:
                animations[i].addFrames(BitmapCacher.ribbonFrames5, 1200);
                break;
            case 14:
                animations[i].addFrames(BitmapCacher.ribbonFrames6, 1200);
                break;
        }
    }

    public void updateParticles() {
        if (active) {
            for (int i = 0; i < CONFETTI_COUNT; i++) {


                float swaySpeed = 0;
                // Sway applies only to particles whose fall speed is below 4; any others fall
                // straight down.
                if (fallSpeeds[i] < 4f) {
                    // The sideways step is sin(phase) times half the fall speed: phase 1.571 and
                    // speed 3.5 give 1.0*1.75 = 1.75 per update.
                    swaySpeed = (float) (Math.sin(swayPhases[i]) * fallSpeeds[i] / 2);
                }
                positions[i].x += swaySpeed;
                positions[i].y += fallSpeeds[i];

                // Respawn above the screen once it falls past the bottom
                if (positions[i].y > GameManager.viewHeight) {
                    // A respawn rerolls x, height and scale but keeps the particle's fall speed
                    // and sway phase.
                    positions[i].x = randomXPosition(i);
                    positions[i].y = randomStartY();
                    scales[i] = randomScale();
                }

                // The phase advances faster for faster particles, for example 0.035 per update at
                // speed 3.5, which sets how quickly each one swings side to side.
                swayPhases[i] += 0.01f * fallSpeeds[i];
                // advanceFrame runs once per update for every particle, including one that was
                // just respawned.
                animations[i].advanceFrame();
            }
        }
    }
}
