package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;

/**
 * Deferred disposal of the bitmaps and atlases a view loads. While collecting (from the
 * ViewGameplay constructor on) every new Bitmap and loaded atlas is recorded; disposeAll
 * disposes everything recorded and ends collecting. disposing is set while the whole app tears
 * down (nothing new is recorded then); isActive is true while disposeAll runs.
 */
public class ListsToDisposeLists {

    public static boolean collecting;
    public static boolean disposing;
    public static boolean isActive;

    public static final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public static final ArrayList<TextureAtlas> atlases = new ArrayList<TextureAtlas>();

    public static void addBitmap(Bitmap bitmap) {
        if (!collecting || disposing || bitmap == null) {
            return;
        }
        synchronized (bitmaps) {
            bitmaps.add(bitmap);
        }
    }

    public static void addAtlas(TextureAtlas atlas) {
        if (!collecting || disposing || atlas == null) {
            return;
        }
        synchronized (atlases) {
            if (!atlases.contains(atlas)) {
                atlases.add(atlas);
            }
        }
    }

    public static void disposeAll() {
        if (isActive) {
            return;
        }
        isActive = true;
        try {
            synchronized (bitmaps) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bitmap = bitmaps.get(i);
                    try {
                        if (!bitmap.disposed) {
                            bitmap.dispose();
                        }
                    } catch (Exception e) {
                        com.taltavik.debug.Debug.logException("ListsToDisposeLists bitmap " + bitmap.path, e);
                    }
                }
                bitmaps.clear();
            }
            synchronized (atlases) {
                for (int i = 0; i < atlases.size(); i++) {
                    try {
                        atlases.get(i).dispose();
                    } catch (Exception e) {
                        com.taltavik.debug.Debug.logException("ListsToDisposeLists atlas", e);
                    }
                }
                atlases.clear();
            }
        } finally {
            collecting = false;
            isActive = false;
        }
    }
}
