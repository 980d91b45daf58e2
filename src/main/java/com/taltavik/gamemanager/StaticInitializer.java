package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Sound;

/**
 * Sets up the engine's static state at start (GameGDX.initGame, on the render thread): bitmap
 * tables, shared sprite, pixel and font bitmaps, and the sound release ring; reset gives a new
 * session fresh per-session state.
 */
public class StaticInitializer {

    public static boolean initialized;

    public static void initialize() {
        Bitmap.initStatics();
        Sound.initPool();
        ListsToDisposeLists.collecting = false;
        ListsToDisposeLists.disposing = false;
        initialized = true;
    }

    public static void reset() {
        Sound.initPool();
        Bitmap.resetCurrentPacking();
        ListsToDisposeLists.collecting = false;
    }
}
