package com.taltavik.newgameproject;

/**
 * One trail template of the trail JSON file (Trail.loadTemplates): the file type, blending and the
 * min/max ranges a spawned trail picks its parameters from.
 */
public class TrailJsonData {
    public int fileType;
    public boolean additive;
    public float minInterval, maxInterval;
    public float minGravity, maxGravity;
    public float minMaxVelocity, maxMaxVelocity;
    public float minHorizontalSpeed, maxHorizontalSpeed;
    public float minUpwardVelocity, maxUpwardVelocity;
    public float minScale, maxScale;
    public int minTrailCount, maxTrailCount;
    public int minParticleCount, maxParticleCount;
    public int minAnimationTime, maxAnimationTime;

    public TrailJsonData() {
    }
}
