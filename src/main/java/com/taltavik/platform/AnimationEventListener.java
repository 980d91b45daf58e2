package com.taltavik.platform;

/**
 * Receives the callbacks of a Spine skeleton (SpineSkeleton) or a frame animation: named events
 * keyed on the animation time, the completion of a track, and each finished loop of a repeating
 * track.
 */
public interface AnimationEventListener {

    /**
     * A named event fired by the animation playing on trackIndex at the given animation time.
     */
    void onAnimationEvent(int trackIndex, float time, String eventName);

    /**
     * The animation on trackIndex (the animation id for skeletons) finished its last repeat.
     */
    void onAnimationComplete(int trackIndex);

    /**
     * One loop of the animation on trackIndex ended; loopCount is the number of loops done so far.
     */
    default void onAnimationLoop(int trackIndex, int loopCount) {
    }

    /**
     * Completion as the skeleton reports it; listeners that do not map it elsewhere get
     * onAnimationComplete.
     */
    default void onAnimationStateComplete(int trackIndex) {
        onAnimationComplete(trackIndex);
    }
}
