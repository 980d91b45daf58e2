/*
 * Loops one animation on its skeleton by restarting it from the completion callback; skeleton and
 * animationIndex must be set before playAnimation is first called.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener {

    public int animationIndex ;
    public SpineSkeleton skeleton ;



    public final void playAnimation(){
        skeleton.setAnimation(animationIndex, 1);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimationLoop(int trackIndex, int animationIndex) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        this.playAnimation();
    }
}
