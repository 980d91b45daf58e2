package com.taltavik.debug;

/**
 * Switch of the free-scrolling debug camera (FreeScrollObject) in gameplay.
 */
public class DebugFreeScroller {
    public static boolean enabled;
}
