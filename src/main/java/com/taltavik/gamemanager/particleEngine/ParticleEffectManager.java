package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.Bone;

import java.util.HashMap;

/**
 * Loads particle effects once and spawns running copies. An effect is a folder
 * (e.g. "Images/GameObjects/particleEffects/fire/torch/") holding a libGDX 2D particle file,
 * "effect.p" or "&lt;folder name&gt;.p", with the images it names next to it. A folder without one
 * makes loadEffect throw a RuntimeException, which the callers treat as a missing effect.
 */
public class ParticleEffectManager {

    public static ParticleEffectManager instance;

    public final HashMap<String, com.badlogic.gdx.graphics.g2d.ParticleEffect> effects = new HashMap<>();

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    public static String normalize(String folder) {
        String p = folder.replace('\\', '/');
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * Loads the effect of the folder unless loaded already; throws when it is missing.
     */
    public com.badlogic.gdx.graphics.g2d.ParticleEffect loadEffect(String folder) {
        String key = normalize(folder);
        com.badlogic.gdx.graphics.g2d.ParticleEffect effect = effects.get(key);
        if (effect != null) {
            return effect;
        }
        FileHandle dir = Gdx.files.internal(key);
        FileHandle file = dir.child("effect.p");
        if (!file.exists()) {
            file = dir.child(dir.name() + ".p");
        }
        if (!file.exists()) {
            throw new RuntimeException("Particle effect missing: " + key);
        }
        effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
        effect.load(file, dir);
        // The world is drawn with y growing downwards.
        effect.flipY();
        effects.put(key, effect);
        return effect;
    }

    /**
     * A running copy of the effect in folder, at x, y (z is its depth), scaled, playing
     * loopCount cycles (-1 or 0: forever); with a bone and followBone it moves with the bone.
     * Throws when the effect is missing.
     */
    public static ParticleEffect spawnEffect(String folder, String name, float x, float y, float z, int loopCount,
                                             float scaleX, float scaleY, Bone bone, boolean followBone,
                                             ParticleEffectEventListener listener) {
        com.badlogic.gdx.graphics.g2d.ParticleEffect prototype = getInstance().loadEffect(folder);
        ParticleEffect effect = new ParticleEffect(prototype, name);
        effect.z = z;
        effect.loopCount = loopCount;
        effect.bone = bone;
        effect.followBone = followBone;
        effect.listener = listener;
        if (scaleX != 1 || scaleY != 1) {
            effect.setScale(scaleX, scaleY);
        }
        if (bone != null) {
            effect.setPosition(bone.getWorldX(), bone.getWorldY());
        } else {
            effect.setPosition(x, y);
        }
        return effect;
    }

    /**
     * Frees the loaded effects (their textures).
     */
    public void dispose() {
        for (com.badlogic.gdx.graphics.g2d.ParticleEffect effect : effects.values()) {
            effect.dispose();
        }
        effects.clear();
    }
}
