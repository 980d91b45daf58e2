package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * A random translation shake of the world view: each frame the view jumps by up to amount pixels
 * in x and y, fading out over the given number of frames (or repeating while looping).
 */
public class CamTranslateShake {

    public static boolean active;
    public static float offsetX;
    public static float offsetY;
    public static float amount;
    public static int frames;
    public static int frame;
    public static boolean looping;

    public static void start(float shakeAmount, int shakeFrames, boolean loop) {
        amount = shakeAmount;
        frames = Math.max(1, shakeFrames);
        frame = 0;
        looping = loop;
        active = amount > 0;
        if (!active) {
            stop();
        }
    }

    public static void stop() {
        active = false;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * One frame of the shake.
     */
    public static void update() {
        if (!active) {
            return;
        }
        frame++;
        if (frame >= frames) {
            if (looping) {
                frame = 0;
            } else {
                stop();
                return;
            }
        }
        float strength = looping ? amount : amount * (1f - frame / (float) frames);
        offsetX = (PlatformService.random.nextFloat() * 2 - 1) * strength;
        offsetY = (PlatformService.random.nextFloat() * 2 - 1) * strength;
    }
}
