/*
 * Keeps a fixed pool of twenty confetti bursts spread over the four screen quadrants, each with a
 * random start delay and one of three random frame sets. The constructor builds the arrays first
 * and then attaches a completion listener to each animation, so initArrays must run before
 * setupCallbacks. setRunning(true) starts every delay timer. Each frame, updateConfetti marks a
 * burst active when its timer fires and advances its frames, and drawConfetti draws only active
 * bursts. When a burst's animation completes, its listener clears that burst's active flag.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Manages a pool of confetti bursts using FrameAnimation
 */
public class BurstingConfettiGenerator {
    /**
     * Lazily created shared instance: getInstance builds it on first use, and destroyInstance or
     * resetInstance set it back to null so that the next getInstance builds fresh arrays.
     */
    public static BurstingConfettiGenerator instance;

    /**
     * Pool size. initArrays places indices 0-19 in four groups of five, one group per quadrant, so
     * changing this also means changing those loops.
     */
    private static final int NUM_BURSTS = 20; // Total bursts

    public Point[] positions;
    public float[] speeds;
    public float[] angles;
    public float[] spins;
    public FrameAnimation[] animations;
    /**
     * Set when a burst's delay timer fires and cleared by that burst's animation listener;
     * drawConfetti skips bursts whose flag is false.
     */
    public boolean[] active;
    public Timer[] delayTimers; // Delay for each confetti
    public boolean running;
    public GameObject[] callbacks;

    public BurstingConfettiGenerator() {
        initArrays();
        setupCallbacks();
    }

    public static BurstingConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new BurstingConfettiGenerator();
        }
        return instance;
    }

    /** Drops the shared instance and its arrays (BitmapCacher calls it when the confetti frames go). */
    public static void disposeStatics() {
        destroyInstance();
    }

    /**
     * Only drops the reference and leaves the old instance's arrays as they are, unlike
     * destroyInstance, which releases them first.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.releaseArrays();
        }

        instance = null;
    }



    /**
     * Nulls the pooled arrays and turns running off, so drawConfetti and updateConfetti return
     * before they touch the nulled arrays.
     */
    public void releaseArrays() {
        // Release all Point objects in the positions array
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                if (positions[i] != null) {
                    positions[i] = null;
                }
            }
            positions = null;
        }

        // Clear other arrays
        if (angles != null) {
            angles = null;
        }
        if (speeds != null) {
            speeds = null;
        }
        if (spins != null) {
            spins = null;
        }

        // Release all FrameAnimation objects in the animations array
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i] = null;
                }
            }
            animations = null;
        }

        if (callbacks != null) {
            callbacks = null;
        }

        running = false;
    }


    /**
     * The choice is 0, 1 or 2 and picks one of three frame sets, each added with 1500 as the
     * second argument.
     */
    public final void playRandomBurst(int i) {
        // play one of the 3 random bursts from BitmapCacher
        int choice = PlatformService.getRandom(3);
        if(choice == 0){
            animations[i].addFrames(BitmapCacher.burstConfettiFrames1, 1500);
        } else if(choice == 1){
            animations[i].addFrames(BitmapCacher.burstConfettiFrames2, 1500);
        } else {
            animations[i].addFrames(BitmapCacher.burstConfettiFrames3, 1500);
        }
    }

    public final void setupCallbacks() {
        for (int i = 0; i < animations.length; i++) {
            final int index = i;
            // Each listener captures its own index, so the completion of animation i clears only
            // active[i]; its other overrides do nothing.
            GameObject callback = new GameObject(-1) {
                @Override
                public void onAnimationEvent(int id, float time, String animation) {
                }

                @Override
                public void onAnimationComplete(int id) {
                    BurstingConfettiGenerator.getActiveFlags(BurstingConfettiGenerator.this)[index] = false;
                }

                @Override
                public void onLoad() {
                }

                @Override
                public void updateAnimation() {
                }

                @Override
                public void updateLogic() {
                }

                @Override
                public void drawEntity(PolygonSpriteBatch g, Point cameraPosition) {
                }
            };
            animations[i].listener = callback;
        }
    }

    public final void initArrays() {

        positions = new Point[NUM_BURSTS];
        speeds = new float[NUM_BURSTS];
        angles = new float[NUM_BURSTS];
        spins = new float[NUM_BURSTS];
        animations = new FrameAnimation[NUM_BURSTS];
        active = new boolean[NUM_BURSTS];
        delayTimers = new Timer[NUM_BURSTS];

        // Create a FrameAnimation for each burst
        for (int i = 0; i < NUM_BURSTS; i++) {
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            // A random delay between 1 and 5 for each burst makes the bursts start staggered after
            // setRunning(true).
            delayTimers[i] = new Timer(PlatformService.getRandomFloat(1, 5));

            playRandomBurst(i);
        }

        // all of them across the screen
        for(int i = 0; i < 5; i++){
            // top left
            positions[i].x = PlatformService.getRandomInRange(20, GameManager.viewWidth / 2);
            // Every quadrant keeps a 20-pixel margin from the screen edges. For example, with
            // viewWidth 1280 the left-half x range is 20 to 640 and the right-half range is 640 to
            // 1260.
            positions[i].y = PlatformService.getRandomInRange(20, GameManager.viewHeight / 2);
        }

        for(int i = 5; i < 10; i++){
            // top right
            positions[i].x = PlatformService.getRandomInRange(GameManager.viewWidth / 2, GameManager.viewWidth - 20);
            positions[i].y = PlatformService.getRandomInRange(20, GameManager.viewHeight / 2);
        }

        for(int i = 10; i < 15; i++){
            // bottom left
            positions[i].x = PlatformService.getRandomInRange(20, GameManager.viewWidth / 2);
            positions[i].y = PlatformService.getRandomInRange(GameManager.viewHeight / 2, GameManager.viewHeight - 20);
        }

        for(int i = 15; i < 20; i++){
            // bottom right
            positions[i].x = PlatformService.getRandomInRange(GameManager.viewWidth / 2, GameManager.viewWidth - 20);
            positions[i].y = PlatformService.getRandomInRange(GameManager.viewHeight / 2, GameManager.viewHeight - 20);
        }
    }

    public void onFrameEnd(int i) {
    }

    public void drawConfetti(PolygonSpriteBatch g) {
        if (!running) return;
        for (int i = 0; i < NUM_BURSTS; i++) {
            if (active[i]) {
                // Subtracts half the frame size so that the stored position is the burst's centre.
                // For example, a 200x100 frame at (500,300) is drawn from (400,250).
                float drawX = positions[i].x - animations[i].getFrameWidth() / 2;
                float drawY = positions[i].y - animations[i].getFrameHeight() / 2;

                Bitmap.drawFrameRotated(g,
                        animations[i].frames[animations[i].currentAnimation][animations[i].currentFrame],
                        drawX, drawY,
                        animations[i].getFrameWidth() / 2,
                        animations[i].getFrameHeight() / 2,
                        2, 2,
                        0, 255, 255, 255, 255);

            }
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Only switching on restarts the delay timers; switching off just stops updating and
        // drawing and leaves the active flags as they are.
        if (running) {
            // trigger delay timers
            for (int i = 0; i < NUM_BURSTS; i++) {
                delayTimers[i].activate();
            }
        }
    }

    public void updateConfetti() {
        if (!running) return;

        for (int i = 0; i < NUM_BURSTS; i++) {

            // Each time a burst's timer reports true, it is marked active and set to animation 0;
            // after that, advanceFrame runs every frame while it stays active.
            if (delayTimers[i].update()) {
                active[i] = true;
                animations[i].setAnimation(0, true, 1);
            }
            if (active[i]) {
                animations[i].advanceFrame();
            }
        }
    }

    /**
     * Static accessor that the per-burst listeners use to reach the outer instance's active array.
     */
    public static boolean[] getActiveFlags(BurstingConfettiGenerator burstingConfettiGenerator) {
        return burstingConfettiGenerator.active;
    }
}
