package com.taltavik.gamemanager.particleEngine;

/**
 * Receives the events of a particle effect, and of Spine skeletons whose listener also implements
 * this interface (SpineSkeleton routes skeleton events here first, so effects bound to an event
 * are spawned before the animation callback).
 */
public interface ParticleEffectEventListener {

    void onParticleEvent(int trackIndex, float time, String eventName);
}
