/*
 * Wave banner driven by a Spine skeleton that is its own animation listener. When the enter
 * animation completes it switches to the looping idle animation and activates a timer built with a
 * length of 2f.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDWaveText implements AnimationEventListener{
    public SpineSkeleton skeleton;

    public static final int enterAnim = PlatformService.getAnimationID("enter");
    public static final int exitAnim = PlatformService.getAnimationID("exit");
    public static final int idleAnim = PlatformService.getAnimationID("idle");
    public Timer timer;

    public HUDWaveText() {
    SkeletonResources         skeletonResources = new SkeletonResources("Images/GUI/GamePlayView/WaveText", 1f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        timer = new Timer(2f);
        skeleton.skeleton.findBone("Bone");
    }

    @Override
    public void onAnimationEvent(int trackId, float type, String event) {

    }

    @Override
    public void onAnimationLoop(int trackId, int type) {

    }

    @Override
    public void onAnimationComplete(int trackId) {
        // Only the end of the enter animation triggers anything; the end of the exit animation is
        // received but does nothing.
        if (trackId == enterAnim) {
            skeleton.setAnimation(idleAnim, true);
            timer.activate();
        } else if (trackId == exitAnim) {

        }
    }

    public void deallocate() {
    }
}
