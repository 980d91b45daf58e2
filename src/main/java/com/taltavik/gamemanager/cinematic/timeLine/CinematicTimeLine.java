package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

/**
 * One animated property of an entity in a cinematic: keyframes (time in seconds, value) with
 * linear interpolation. Properties: x, y, z (depth), rotation, scale, scaleX, scaleY, alpha.
 * Positions are relative to where the entity stood when the cinematic started.
 */
public class CinematicTimeLine {

    public String property;
    public float[] times;
    public float[] values;
    /** Time the next apply() uses, set by the owning EntityTimeLineManager. */
    public float currentTime;
    /** Entity position and values when the timeline started (positions are offsets from it). */
    public float baseX;
    public float baseY;

    public CinematicTimeLine(String property, float[] times, float[] values) {
        this.property = property;
        this.times = times;
        this.values = values;
    }

    public CinematicTimeLine(CinematicTimeLine source) {
        this(source.property, source.times, source.values);
    }

    public float getDuration() {
        return times.length == 0 ? 0 : times[times.length - 1];
    }

    /** Interpolated value at time t, clamped to the first and last keyframe. */
    public float valueAt(float t) {
        if (times.length == 0) {
            return 0;
        }
        if (t <= times[0]) {
            return values[0];
        }
        for (int i = 1; i < times.length; i++) {
            if (t <= times[i]) {
                float span = times[i] - times[i - 1];
                float f = span <= 0 ? 1 : (t - times[i - 1]) / span;
                return values[i - 1] + (values[i] - values[i - 1]) * f;
            }
        }
        return values[values.length - 1];
    }

    /** Remembers where the entity is, so x/y keyframes move it relative to that spot. */
    public void begin(Entity entity) {
        baseX = entity.position.x;
        baseY = entity.position.y;
    }

    public void apply(Entity entity) {
        float value = valueAt(currentTime);
        switch (property) {
            case "x":
                entity.position.x = baseX + value;
                break;
            case "y":
                entity.position.y = baseY + value;
                break;
            case "z":
                entity.depth = entity.baseDepth + value;
                break;
            case "rotation":
                entity.rotation = value;
                break;
            case "scale":
                entity.setScaleXY(value, value);
                break;
            case "scaleX":
                entity.setScaleXY(value, entity.getScaleY());
                break;
            case "scaleY":
                entity.setScaleXY(entity.getScaleX(), value);
                break;
            case "alpha":
                entity.opacity = value;
                if (entity.bounds != null) {
                    entity.bounds.a = value;
                }
                break;
            default:
                break;
        }
    }
}
