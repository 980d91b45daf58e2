/*
 * Plays a particle effect as an entity's Animation. The constructor spawns the effect at the
 * owner's position through ParticleEffectManager. update steps the effect. setAnimation records
 * the id, passes the repeat count on as the effect's loop count, and restarts the effect only when
 * forceRestart is set. Width and height come from the effect's bounding box, and deallocate
 * disposes the effect before the base cleanup.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;

/**
 * An Animation played by a particle effect (timelineFX); the effect follows the owner's position.
 * Throws a RuntimeException when the effect is missing.
 */
public class TimelineFXAnimation extends Animation {

    public String effectPath;
    public String effectName;

    public TimelineFXAnimation(String effectPath, String effectName, Entity owner) {
        this.owner = owner;
        this.effectPath = effectPath;
        this.effectName = effectName;
        // With no owner or owner position, the effect spawns at 0, 0.
        float x = owner != null && owner.position != null ? owner.position.x : 0;
        float y = owner != null && owner.position != null ? owner.position.y : 0;
        timelineFX = ParticleEffectManager.spawnEffect(effectPath, effectName, x, y, 0, -1, 1, 1, null, false, owner);
    }

    @Override
    public void update() {
        if (timelineFX != null) {
            timelineFX.update();
        }
    }

    @Override
    public void setAnimation(int animation, boolean forceRestart, int repeatCount) {
        setCurrentAnimation(animation);
        if (timelineFX != null) {
            // The repeat count is copied as given; 0 is not mapped to -1 here.
            timelineFX.loopCount = repeatCount;
            if (forceRestart) {
                timelineFX.start();
            }
        }
    }

    @Override
    public int getWidth() {
        // 0 when there is no effect or bounding box; the int cast truncates, so 12.9 gives 12.
        return timelineFX == null || timelineFX.boundingBox == null ? 0 : (int) timelineFX.boundingBox.getWidth();
    }

    @Override
    public int getHeight() {
        return timelineFX == null || timelineFX.boundingBox == null ? 0 : (int) timelineFX.boundingBox.getHeight();
    }

    @Override
    public void deallocate() {
        if (timelineFX != null) {
            timelineFX.dispose();
        }
        super.deallocate();
    }
}
