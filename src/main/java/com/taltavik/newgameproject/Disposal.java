package com.taltavik.newgameproject;

import com.taltavik.platform.SpriteFrame;

/**
 * Disposal helpers for cached assets.
 */
public class Disposal {

    /** Disposes every frame of a frame set (the same as SpriteFrame.disposeFrames). */
    public static void disposeArray(SpriteFrame[] frames) {
        SpriteFrame.disposeFrames(frames);
    }
}
