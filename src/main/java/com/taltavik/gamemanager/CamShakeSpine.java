package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * Camera shakes authored as Spine animations: the skeleton in FOLDER has one animation per shake
 * id (the id is PlatformService.stringToId of the animation name) moving a bone named "camera";
 * while one plays, that bone's offset from the root moves the world view. Without the skeleton
 * no shake runs.
 */
public class CamShakeSpine {

    public static final String FOLDER = "Images/GameObjects/CamShake";

    public static boolean active;
    public static boolean isShaking;
    public static float offsetX;
    public static float offsetY;
    public static SpineSkeleton skeleton;
    public static Bone cameraBone;
    public static boolean loadFailed;

    private static final AnimationEventListener listener = new AnimationEventListener() {
        public void onAnimationEvent(int trackIndex, float time, String eventName) {
        }

        public void onAnimationComplete(int trackIndex) {
            stop();
        }
    };

    /**
     * Loads the shake skeleton once; false when it is missing.
     */
    public static boolean load() {
        if (skeleton != null) {
            return true;
        }
        if (loadFailed) {
            return false;
        }
        try {
            if (!Gdx.files.internal(FOLDER + "/" + SkeletonResources.ATLAS_FILE).exists()) {
                loadFailed = true;
                return false;
            }
            skeleton = new SpineSkeleton(listener, new SkeletonResources(FOLDER, 1f));
            cameraBone = skeleton.skeleton.findBone("camera");
            if (cameraBone == null) {
                cameraBone = skeleton.skeleton.getRootBone();
            }
            return true;
        } catch (RuntimeException e) {
            Debug.print("CamShakeSpine: " + e);
            loadFailed = true;
            return false;
        }
    }

    /**
     * Plays the shake with this id once.
     */
    public static void start(int shakeId) {
        if (!load() || !skeleton.hasAnimation(shakeId)) {
            return;
        }
        skeleton.setAnimation(shakeId, 1);
        active = true;
        isShaking = true;
    }

    public static void stop() {
        active = false;
        isShaking = false;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * One frame of the running shake.
     */
    public static void update() {
        if (!active || skeleton == null) {
            return;
        }
        skeleton.update();
        if (!active) {
            return;
        }
        Bone root = skeleton.skeleton.getRootBone();
        offsetX = cameraBone.getWorldX() - root.getWorldX();
        offsetY = cameraBone.getWorldY() - root.getWorldY();
    }

    public static void deallocate() {
        stop();
        if (skeleton != null) {
            skeleton.dispose();
            skeleton.resources.dispose();
        }
        skeleton = null;
        cameraBone = null;
        loadFailed = false;
    }
}
