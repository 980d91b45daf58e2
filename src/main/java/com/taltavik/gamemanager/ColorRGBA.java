package com.taltavik.gamemanager;

import java.util.Random;

/** RGBA colour with 0-255 integer channels, plus the engine's preset colours. */
public class ColorRGBA {

    /** Screen clear colour (opaque black). */
    public static final ColorRGBA defaultColor = new ColorRGBA(0, 0, 0, 255);
    /** Debug marker colour (opaque green). */
    public static final ColorRGBA debugColor = new ColorRGBA(0, 255, 0, 255);
    /** Highlight marker colour (opaque magenta). */
    public static final ColorRGBA markerColor = new ColorRGBA(255, 0, 255, 255);

    private static final Random random = new Random();

    public int red;
    public int green;
    public int blue;
    public int alpha;

    public ColorRGBA() {
        this(255, 255, 255, 255);
    }

    public ColorRGBA(int red, int green, int blue, int alpha) {
        set(red, green, blue, alpha);
    }

    public void set(int red, int green, int blue, int alpha) {
        this.red = clamp(red);
        this.green = clamp(green);
        this.blue = clamp(blue);
        this.alpha = clamp(alpha);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** A new opaque colour with random bright channels, to tell debug drawings apart. */
    public static ColorRGBA create() {
        return new ColorRGBA(64 + random.nextInt(192), 64 + random.nextInt(192), 64 + random.nextInt(192), 255);
    }

    @Override
    public String toString() {
        return "(" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
