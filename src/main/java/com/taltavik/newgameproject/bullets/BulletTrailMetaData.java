package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;

/**
 * The configuration of one ribbon trail (BitmapTrail.configure): the trail image or animation
 * name, its owner, how many segments it keeps, where it samples its position and its width and
 * opacity.
 */
public class BulletTrailMetaData {
    public static final int DEFAULT_HALF_WIDTH = 8;
    public static final int DEFAULT_OPACITY = 255;
    /** BitmapTrail holds at most this many points. */
    public static final int MAX_SEGMENTS = 16;

    /** "trailN" selects trail bitmap N; any other name is an animated trail of BulletTrailPool. */
    public String trailName;
    public Entity owner;
    public int segmentCount;
    public int startOffset;
    /** The bone the trail follows; null means the owner's position. */
    public Bone positionSource;
    public int halfWidth;
    public int opacity;

    public BulletTrailMetaData(String trailName, Entity owner, int segmentCount, int startOffset, Bone positionSource) {
        this(trailName, owner, segmentCount, startOffset, positionSource, DEFAULT_HALF_WIDTH, DEFAULT_OPACITY);
    }

    public BulletTrailMetaData(String trailName, Entity owner, int segmentCount, int startOffset, Bone positionSource, int halfWidth, int opacity) {
        reset(trailName, owner, segmentCount, startOffset, positionSource, halfWidth, opacity);
    }

    public void reset(String trailName, Entity owner, int segmentCount, int startOffset, Bone positionSource, int halfWidth, int opacity) {
        this.trailName = trailName;
        this.owner = owner;
        this.segmentCount = Math.max(0, Math.min(segmentCount, MAX_SEGMENTS));
        this.startOffset = startOffset;
        this.positionSource = positionSource;
        this.halfWidth = halfWidth;
        this.opacity = opacity;
    }

    /** Drops the references to the owner and the bone. */
    public void deallocate() {
        owner = null;
        positionSource = null;
    }
}
