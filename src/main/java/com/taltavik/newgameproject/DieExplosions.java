package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

/**
 * Spawns death explosion effects at the explosion bones of an owner's skeleton.
 */
public class DieExplosions {

    public int[] effectIds;
    public String[] particleNames;
    public boolean useParticles = false;
    public String particleName;
    /**
     * True while dispose is running
     */
    public boolean isDisposing = false;
    /**
     * Timer for control the effect duration on a time gap
     */
    public Timer timer;
    /**
     * Effect spawn count
     */
    public int explosionCount;
    /**
     * Enemy which going to be death.
     */
    public GameObject owner;
    /**
     * Points array which is set from animation data.If effect need to run on other location than this array help to get the location
     */
    public Array<Bone> explosionPoints;

    /**
     * Points at which the effects will be spawned. It will be same as explosionPoints or provided by user.
     */
    public Array<Bone> spawnPoints;

    /**
     * Particle variant. explosionCount is not stored. particleNames must have at least as many
     * entries as effectIds, because spawnExplosion indexes it with a random index below
     * effectIds.length.
     */
    public DieExplosions(GameObject owner, int effectIds[], int explosionCount, float delay, Array<Bone> points, String[] particleNames, String particleName) {
        this.owner = owner;
        this.effectIds = effectIds;
        this.timer = new Timer(delay);
        filterExplosionPoints(points);
        collectSpawnPoints();
        this.particleNames = particleNames;
        this.particleName = particleName;
        useParticles = true;
    }

    /**
     * When use to start explosion
     *
     * @param owner Owner of the exposion
     * @param effectIds (ViewAnimEffect id array which need to spawn)
     * @param explosionCount (unused)
     * @param delay (Effect spawn time gap)
     * @param bonesForExplosion (Points array which is set from animation data.If effect need to run on other location than this array help to get the location)
     */
    public DieExplosions(GameObject owner, int effectIds[], int explosionCount, float delay, Array<Bone> bonesForExplosion) {
        this.owner = owner;
        this.effectIds = effectIds;
        this.timer = new Timer(delay);
        filterExplosionPoints(bonesForExplosion);
        collectSpawnPoints();
    }

    /**
     * Also releases the owner. After dispose, spawnParticles and update must not be called because
     * spawnPoints and timer are null.
     */
    public void dispose() {
        // Guards against re-entrant calls
        if (isDisposing) return;
        isDisposing = true;
        explosionPoints = null;
        spawnPoints = null;
        if (timer != null) timer.deallocate();
        timer = null;

        if (owner != null) owner.release();
        owner = null;
        isDisposing = false;
    }

    /**
     * Spawns one particleName effect per spawn point. The loop returns entirely, not per point,
     * when Game.isResumePending is false.
     */
    public void spawnParticles() {
        for (int i = 0; i < spawnPoints.size; i++) {
            Bone p = spawnPoints.get(i);
            if (useParticles) {
                if (!Game.isResumePending) return;
                ParticleFX pe = ParticleFX.createEffect(particleName, p.getWorldX(), p.getWorldY(), false, 1, 0, p.getWorldScaleX(), false, 255, 255, 255, 255, p, owner, false, false, true);
                if (pe != null) {
                    pe.resetState();
                    pe.setScaleXY(p.getScaleX(), p.getScaleY());
                }
            }

        }

    }

    /**
     * By default spawnPoints is the same list as explosionPoints. Each marker whose b() is 70 and
     * whose d() is non-empty replaces it with the comma-separated bones named there, trimmed, and
     * a later such marker overrides an earlier one. For example, "a, b" gives bones a and b.
     */
    public final void collectSpawnPoints() {
        String markers;
        spawnPoints = explosionPoints;
        Array<EventData> markerList = owner.animation.spineSkeleton.skeleton.getData().getEvents();
        for (int i = 0; i < markerList.size; i++) {

            EventData marker = markerList.get(i);
            if (marker.getInt() == 70) {
                markers = marker.getString();
                if (markers != null && !markers.isEmpty()) {
                    String[] boneNames = Utility.splitString(markers, ",");
                    spawnPoints = new Array<Bone>();
                    for (int j = 0; j < boneNames.length; j++) {
                        Bone bone = owner.animation.spineSkeleton.skeleton.findBone(boneNames[j].trim());
                        spawnPoints.add(bone);
                    }
                }
            }
        }

    }

    public final void spawnExplosion() {
        // Explosions always pick from explosionPoints, never from spawnPoints.
        int randomIndex = PlatformService.randomInt(explosionPoints.size);
        Bone p = explosionPoints.get(randomIndex);
        if (useParticles) {
            if (!Game.isResumePending) return;
            ParticleFX pe = ParticleFX.createEffect(particleNames[PlatformService.randomInt(effectIds.length)], p.getWorldX(),
                    p.getWorldY(), false, 1, 0, p.getWorldScaleX(), false, 255, 255, 255, 255, p, owner, false, false, true);
            if (pe != null) {
                pe.resetState();
                pe.setScaleXY(p.getScaleX(), p.getScaleY());
            }
        } else {
            Entity e = VFX.spawnFollowingDefault(effectIds[PlatformService.randomInt(effectIds.length)], p, false, 1, owner);
            if (e != null) e.setScaleXY(p.getScaleX(), p.getScaleY());
        }
    }

    /**
     * Keeps only the bones whose string form contains "explosion".
     * @param bonesForExplosion
     */
    public final void filterExplosionPoints(Array<Bone> bonesForExplosion) {
        explosionPoints = new Array<Bone>();
        for (int i = 0; i < bonesForExplosion.size; i++) {
            if (bonesForExplosion.get(i).toString().contains("explosion"))
                explosionPoints.add(bonesForExplosion.get(i));
        }
    }

    public void onStart() {

    }

    public void update() {
        // Spawns one random explosion each time the timer fires; explosionCount only counts and
        // never stops the spawning.
        if (timer.update()) {
            explosionCount++;
            spawnExplosion();
        }
    }

    public void onComplete() {

    }

}
