package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;

/**
 * One running particle effect, a copy of an effect loaded by ParticleEffectManager (libGDX 2D
 * particle format). Every update steps it by speed / frameRate seconds (frame rate 60 normally,
 * higher in slow motion), restarts it until loopCount cycles are done (-1 or 0: forever), moves
 * it with its bone when it follows one, and writes its extent into boundingBox. sounds, when the
 * effect has some, holds sets of sound ids to play together, one set picked per play.
 */
public class ParticleEffect {

    /** Updates per second of effect time; setFrameRate(60 / timeScale) slows every effect down. */
    public static float frameRate = 60f;
    public static boolean initialized;

    public com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    public String name;
    public Integer[][] sounds;
    public CollisionAABB boundingBox;
    public ParticleEffectEventListener listener;
    public Bone bone;
    public boolean followBone;
    public float x;
    public float y;
    public float z;
    public float speed = 1;
    public int loopCount = -1;
    public int loopsDone;
    public boolean running;
    public boolean finished;
    public float time;
    private final Matrix4 savedTransform = new Matrix4();
    private final Matrix4 shiftedTransform = new Matrix4();

    public ParticleEffect(com.badlogic.gdx.graphics.g2d.ParticleEffect prototype, String name) {
        this.effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect(prototype);
        this.name = name;
    }

    /**
     * Called once while loading: effects start at the normal frame rate.
     */
    public static void initialize() {
        frameRate = 60f;
        ParticleEffectManager.getInstance();
        initialized = true;
    }

    public static void setFrameRate(float rate) {
        if (rate > 0 && !Float.isInfinite(rate)) {
            frameRate = rate;
        }
    }

    public void start() {
        effect.reset(false);
        effect.setPosition(x, y);
        effect.start();
        running = true;
        finished = false;
        loopsDone = 0;
        time = 0;
    }

    /**
     * Lets the live particles finish; no new ones are emitted.
     */
    public void stop() {
        effect.allowCompletion();
        running = false;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        effect.setPosition(x, y);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBoundsCollision(CollisionAABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setScale(float scaleX, float scaleY) {
        effect.scaleEffect(scaleX, scaleY);
    }

    public boolean isComplete() {
        return finished;
    }

    public void update() {
        if (finished) {
            return;
        }
        if (followBone && bone != null) {
            setPosition(bone.getWorldX(), bone.getWorldY());
        }
        float delta = speed / frameRate;
        time += delta;
        effect.update(delta);
        if (effect.isComplete()) {
            loopsDone++;
            if (running && (loopCount <= 0 || loopsDone < loopCount)) {
                effect.reset(false);
                effect.setPosition(x, y);
                effect.start();
            } else {
                finished = true;
                running = false;
                if (listener != null) {
                    listener.onParticleEvent(0, time, "complete");
                }
            }
        }
        if (boundingBox != null) {
            BoundingBox box = effect.getBoundingBox();
            if (box.isValid() && box.getWidth() > 0) {
                boundingBox.setBounds(box.min.x, box.min.y, box.max.x, box.max.y);
            }
        }
    }

    /**
     * Draws the effect shifted by -camera.
     */
    public void paint(PolygonSpriteBatch batch, Point camera) {
        boolean shifted = camera != null && (camera.x != 0 || camera.y != 0);
        if (shifted) {
            savedTransform.set(batch.getTransformMatrix());
            shiftedTransform.set(savedTransform).translate(-camera.x, -camera.y, 0);
            batch.setTransformMatrix(shiftedTransform);
        }
        effect.draw(batch);
        if (shifted) {
            batch.setTransformMatrix(savedTransform);
        }
    }

    public void dispose() {
        finished = true;
        running = false;
        listener = null;
        bone = null;
    }
}
