package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * One frame of a frame animation: its bitmap and its offset from the animation's origin.
 * <p>
 * A frame set named by a path without extension is either numbered frames
 * {@code <path>_1.png, <path>_2.png, ...} (loose files or atlas regions), or, when there is no
 * numbered frame, the single frame {@code <path>.png}. Frames of a set are centred on the
 * origin: offsetX/offsetY are minus half the frame size.
 */
public class SpriteFrame {

    public Bitmap bitmap;
    public float offsetX;
    public float offsetY;
    public int width;
    public int height;

    public SpriteFrame() {
    }

    public SpriteFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.offsetX = -width / 2f;
        this.offsetY = -height / 2f;
    }

    public static boolean frameExists(String path) {
        if (Bitmap.hasAtlasRegion(path)) {
            return true;
        }
        try {
            return Gdx.files != null && Gdx.files.internal(path + ".png").exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads a frame set (see the class comment).
     *
     * @throws java.io.IOException when the set has no frame (neither numbered frames nor
     *                             {@code <path>.png}) or a frame cannot be read
     */
    public static SpriteFrame[] loadFrames(String path) throws java.io.IOException {
        path = path.replace('\\', '/');
        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }
        java.util.ArrayList<SpriteFrame> frames = new java.util.ArrayList<SpriteFrame>();
        try {
            for (int i = 1; frameExists(path + "_" + i); i++) {
                frames.add(new SpriteFrame(new Bitmap(path + "_" + i + ".png")));
            }
            if (frames.isEmpty()) {
                if (!frameExists(path)) {
                    throw new java.io.IOException("No frames found for " + path);
                }
                frames.add(new SpriteFrame(new Bitmap(path + ".png")));
            }
        } catch (RuntimeException e) {
            disposeFrames(frames.toArray(new SpriteFrame[0]));
            throw new java.io.IOException("Cannot load frames " + path, e);
        }
        return frames.toArray(new SpriteFrame[0]);
    }

    public static void disposeFrames(SpriteFrame[] frames) {
        if (frames == null) {
            return;
        }
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null && frames[i].bitmap != null) {
                frames[i].bitmap.dispose();
                frames[i].bitmap = null;
            }
        }
    }
}
