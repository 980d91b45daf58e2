/*
 * Wraps libGDX textures and sprites as drawable images and supplies static helpers for drawing
 * images, sub-regions, lines, rectangles, outlines, meshes and text. Almost every image, line and
 * rectangle draw ends in drawTextureRegion, which reconfigures either the bitmap's own sprite or
 * one shared scratch sprite with a shared tint colour. The class also manages three kinds of
 * atlas: runtime PixmapAtlas objects keyed by Packing, TextureAtlas packages keyed by normalised
 * path, and a RuntimePacker filled from decoded directory images. Texture work happens on the
 * render thread: a method called from another thread posts a Runnable and then polls a done flag
 * with short sleeps until the task sets it. initStatics must run before any bitmap is constructed
 * or drawn, because it creates the maps, tint colour, pixel bitmap, font and scratch sprite that
 * these paths use.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bitmap {

    /**
     * Set from PlatformService in initStatics; createAtlases uses it to size the DEFAULT runtime
     * atlas.
     */
    public static int maxTextureSize;
    /**
     * Handshake flag for the render-thread tasks in updateAtlasEntry and packAtlas: cleared before
     * a task is posted, set by the task, polled by the caller.
     */
    public static boolean atlasTaskDone;
    public static Bitmap selectionCornerBitmap;
    /**
     * Created fresh by packAtlasFromDirectory, searched by hasAtlasRegion and the path
     * constructor, and released and set to null by disposePackages.
     */
    public static RuntimePacker runtimePacker;
    /**
     * One-shot hint. hasAtlasRegion sets it when the packer holds the name, and the next
     * findAtlasRegion clears it and answers from the packer instead of the packages, so the two
     * calls must come in that order for the same name.
     */
    public static boolean useRuntimePacker;
    /**
     * Done flags keyed by waiting thread id, so that several worker threads can each wait for
     * their own atlas load at the same time.
     */
    public static DictionaryKeyValueConcurrent<Long, Boolean> threadDoneFlags;
    /**
     * Bitmap loaded from donotdelete/pixel.png; rectangles, markers and lines are drawn by scaling
     * and rotating it.
     */
    public static Bitmap pixelBitmap;
    /**
     * Set in initStatics; every text draw and every string width or height query goes through this
     * font.
     */
    public static GameFont gameFont;
    /** The engine font under the name the views use (the same object as gameFont). */
    public static GameFont defaultFont;
    public static boolean showBoundingBoxes;
    /**
     * Running number put in front of each bounding-box label; prepareFrame resets it to 0.
     */
    public static int debugLabelIndex;
    /**
     * Maps a requested image path to a replacement path; the path constructor checks it before
     * loading anything.
     */
    public static DictionaryKeyValue<String, String> texturePathMap;
    /**
     * Chooses between mipmap and plain filters in getTextureFilter.
     */
    public static boolean useMipMaps;
    public static GameGDX gameGdx;
    /**
     * Next instance id; each constructor takes the current value and increments it.
     */
    public static int instanceCount;
    public static boolean atlasLoaded;
    /**
     * Loaded TextureAtlas packages keyed by a path that ends in ".atlas" and has no leading slash.
     */
    public static DictionaryKeyValue<String, TextureAtlas> atlasPackages;
    /**
     * A single Color reused by every draw: drawTextureRegion overwrites all four channels before
     * each use.
     */
    public static Color tintColor;
    /**
     * True when the sprite comes from an atlas or the runtime packer; dispose then returns at once
     * because the texture belongs to that atlas.
     */
    public boolean fromAtlas;
    /**
     * Per-instance handshake flag for setWrap, setMinMagFilter, the background load in the path
     * constructor and loadFromAtlas.
     */
    public boolean asyncDone = false;
    public float depth;
    public Texture texture;
    public Sprite sprite;
    public String path;
    /**
     * Copy of currentPacking taken at the end of the path constructor.
     */
    public Packing packing;
    /**
     * Set once the texture has been released. Repeat dispose calls return early, and a background
     * dispose polls this field until the render thread sets it.
     */
    public boolean disposed = false;
    public int instanceId;
    /**
     * Multiplied into the sprite scale on every draw. For a runtime-packed image it is 1 divided
     * by the resolution scale, so an image packed at scale 0.5 gets factor 2 and draws at its
     * original size.
     */
    public float scaleFactor = 1;
    public boolean loaded;

    /**
     * Every assignment in this class sets NONE, so new bitmaps record NONE as their packing.
     */
    public static Packing currentPacking = Packing.NONE;

    /**
     * Runtime PixmapAtlas per Packing; createAtlases fills the DEFAULT and HUD entries.
     */
    public static DictionaryKeyValue<Packing, PixmapAtlas> atlases;
    /**
     * Four threads that decode image files into Pixmaps in packAtlasFromDirectory.
     */
    public static ExecutorService workerPool = Executors.newFixedThreadPool(4);
    /**
     * Feeds the decoded pixmaps to the runtime packer strictly in file order.
     */
    public static ExecutorService singleWorker = Executors.newSingleThreadExecutor();

    /**
     * Bare bitmap with no texture or sprite, used by createSubBitmap; the caller must fill in
     * texture and sprite before drawing.
     */
    public Bitmap() {
        instanceId = instanceCount++;
        ListsToDisposeLists.addBitmap(this);
    }
    /**
     * Handshake flag shared by reinitAtlases and disposeAtlas when they hand their work to the
     * render thread.
     */
    public static boolean disposeDone = false;

    public static boolean setDisposeDone(boolean v) {
        return disposeDone = v;
    }

    /**
     * When true, the runtime packer is never consulted: hasAtlasRegion skips it and the path
     * constructor never marks an image as packed.
     */
    public static boolean disableRuntimePacker = false;

    /**
     * Replaces the entry n in the atlas with the pixmap, or removes the entry when pixmap is null,
     * on the render thread. It blocks until the task has run by polling atlasTaskDone every 5 ms.
     */
    public static void updateAtlasEntry(final PixmapAtlas atlas2, final String n, final Pixmap pixmap) {
        // Cleared before the task is posted, so that a true left over from an earlier task cannot
        // end the wait at once.
        atlasTaskDone = false;
        Utility.runOnRenderThread(new Runnable() {

            public void run() {
                if (pixmap == null) {
                    atlas2.removeEntry(n);
                } else {
                    atlas2.updateEntry(n, pixmap);
                }
                setAtlasTaskDone(true);

            }

        });
        while (!(atlasTaskDone)) {
            PlatformService.sleep(5);
        }
    }

    public static void updateAtlas(PixmapAtlas a, String n, Pixmap pix) {
        updateAtlasEntry(a, n, pix);
    }

    public static boolean setAtlasTaskDone(boolean e) {
        return atlasTaskDone = e;
    }



    /**
     * Rebuilds the DEFAULT and HUD runtime atlases. If entries still exist it shows an error but
     * carries on, clearing the map without disposing them. Off the main thread the work is posted
     * and this call waits for it.
     */
    public static void reinitAtlases() {
        if (!atlasesEmpty()) {
            GameError.showError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        }
        atlases.clear();
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposeDone = false;

            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    recreateAtlases();
                    setDisposeDone(true);

                }

            });
            while (!(disposeDone)) {
                PlatformService.sleep(5);
            }
        } else {
            createAtlases();
        }
    }

    public static void recreateAtlases() {
        createAtlases();
    }

    /**
     * Creates the DEFAULT atlas at 4096 square when the device allows at least 4096 (for example
     * 8192 gives 4096) and at 2048 otherwise. HUD is always 2048 square, whatever the device
     * limit.
     */
    public static void createAtlases() {
        atlases.clear();
        int atlasSize = (maxTextureSize >= 4096) ? 4096 : 2048;

        Debug.log("Using Atlas Size Of : " + atlasSize);

        Debug.log("Creating ATLAS: DEFAULT");
        PixmapAtlas defaultAtlas = new PixmapAtlas("DEFAULT", atlasSize, atlasSize, 2, true, true);

        Debug.log("Creating ATLAS: HUD");
        PixmapAtlas hudAtlas = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);
        atlases.put(Packing.DEFAULT, defaultAtlas);
        atlases.put(Packing.HUD, hudAtlas);

    }

    /**
     * Static bridge to the instance method getTextureFilter; setMinMagFilter's posted Runnable
     * calls it.
     */
    public static Texture.TextureFilter getFilter(Bitmap bitmap, int v) {

        return bitmap.getTextureFilter(v);

    }

    /**
     * Per axis, 1 selects Repeat and any other value selects ClampToEdge, so the constructors'
     * setWrap(2, 2) clamps both axes. Off the main thread the change is posted and this call waits
     * on asyncDone.
     */
    public void setWrap(final int u, final int v) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;

            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    texture.setWrap((u == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, (v == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    asyncDone = true;

                }

            });
            while (!(asyncDone)) {
                PlatformService.sleep(1);
            }

        } else {
            texture.setWrap((u == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, (v == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }


    }

    /**
     * Drops the references only; disposeAllAtlases disposes the DEFAULT and HUD atlases before
     * clearing.
     */
    public static void clearAtlases() {

        atlases.clear();
    }


    /**
     * Disposes one runtime atlas on the render thread and ignores null. A caller on another thread
     * waits on disposeDone until the atlas is gone.
     */
    public static void disposeAtlas(final PixmapAtlas atlas2) {
        if (atlas2 == null) {
            return;
        }

        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposeDone = false;


            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    Debug.log("Disposing Atlas: " + atlas2.getName());
                    atlas2.dispose();
                    setDisposeDone(true);

                }

            });
            while (!(disposeDone)) {
                PlatformService.sleep(1);
            }
        } else {
            Debug.log("Disposing Atlas: " + atlas2.getName());
            atlas2.dispose();
        }

    }

    /**
     * Each dispose has its own try block, so a GdxRuntimeException from an already disposed
     * DEFAULT atlas does not stop the HUD atlas from being disposed.
     */
    public static void disposeAllAtlases() {
        try {
            Bitmap.disposeAtlas(atlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException ex) {
            Debug.log("already Disposed");
        }
        try {
            Bitmap.disposeAtlas(atlases.get(Packing.HUD));
        } catch (GdxRuntimeException ex) {
            Debug.log("already Disposed");
        }
        atlases.clear();
    }


    /**
     * Requires createAtlases to have run, since it reads the DEFAULT entry directly.
     */
    public static void addToDefaultAtlas(Array<Pixmap> a2) {
        atlases.get(Packing.DEFAULT).addPixmaps(a2);
    }


    public static boolean atlasesEmpty() {
        return atlases.size() == 0;
    }

    public static void setPacking(Packing packing2) {
        currentPacking = Packing.NONE;
    }

    public static void resetPacking() {
        currentPacking = Packing.NONE;
    }

    /**
     * The font's width is truncated toward zero, so 12.9 becomes 12.
     */
    public static int getStringWidth(String text) {
        return (int) gameFont.getStringWidth(text);
    }

    /**
     * Opaque red 10 by 10 square whose top-left corner is at the truncated (x, y).
     */
    public static void drawMarker(PolygonSpriteBatch canvas, float x, float y) {
        drawFilledRectInt(canvas, (int) x, (int) y, 10, 10, 255, 0, 0, 255);
    }

    public static void resetCurrentPacking() {
        currentPacking = Packing.NONE;
    }

    /**
     * All four source values are -1, which drawTextureRegion reads as "whole sprite"; the image is
     * drawn untinted with origin 0,0, no rotation and scale 1.
     */
    public static void drawBitmap(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y) {
        drawTextureRegion(canvas, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapTransformed(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float cX, float cY, float scaleX, float scaleY, float angle) {
        drawTextureRegion(canvas, bitmap, x, y, -1.0f, -1.0f, -1.0f, -1.0f, 255, 255, 255, 255, cX, cY, scaleX, scaleY, angle);
    }

    public static void drawBitmapTransformedAt(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float cX, float cY, float angle, float scaleX, float scaleY) {
        drawTextureRegion(canvas, bitmap, x, y, -1.0f, -1.0f, -1.0f, -1.0f, 255, 255, 255, 255, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * cX is used as both the x and y scale, so the image is scaled uniformly, with no rotation and
     * origin 0,0.
     */
    public static void drawBitmapScaled(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float cX) {
        drawTextureRegion(canvas, bitmap, x, y, -1.0f, -1.0f, -1.0f, -1.0f, 255, 255, 255, 255, 0, 0, 0, cX, cX);
    }

    public static void drawBitmapRegion(PolygonSpriteBatch canvas, Bitmap bitmap, float dX, float dY, float dW, float dH, float sX, float sY, float sW, int r, int g, int bb, int a) {
        drawTextureRegion(canvas, bitmap, (int) dX, (int) dY, -1.0f, -1.0f, -1.0f, -1.0f, r, g, bb, a, dW, dH, sX, sY, sW);
    }

    /**
     * Subtracts the camera position and truncates to whole pixels, then draws only the source
     * rectangle through the shared-sprite path of drawTextureRegion.
     */
    public static void drawBitmapRegionAt(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition) {
        drawTextureRegion(canvas, bitmap, (int) (x - camera2DPosition.x), (int) (y - camera2DPosition.y), srcX, srcY, srcW, srcH, 255, 255, 255, 255, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * Same as drawBitmapRegionAt, but with the given tint instead of white.
     */
    public static void drawBitmapRegionAtColored(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition, int red, int green, int blue, int alpha) {
        drawTextureRegion(canvas, bitmap, (int) (x - camera2DPosition.x), (int) (y - camera2DPosition.y), srcX, srcY, srcW, srcH, red, green, blue, alpha, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * The pivot is the bitmap's centre; x2 fills the angle slot, y2 and d fill the x and y scale
     * slots, and the result is drawn fully opaque.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float x2, float y2, float d, Point p) {
        drawBitmapRotatedAlpha(canvas, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, x2, y2, d, 255);
    }

    /**
     * Centre pivot, no rotation, scale 1; d is passed straight through as the alpha channel, 0 to
     * 255.
     */
    public static void drawBitmapCenteredAlpha(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, int d) {
        drawBitmapRotatedAlpha(canvas, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, 1, 1, d);
    }

    /**
     * A 5 by 5 filled square in the given colour at the truncated position.
     */
    public static void drawPoint(PolygonSpriteBatch canvas, float f, float f1, ColorRGBA colorRGBA) {
        drawFilledRectInt(canvas, (int) f, (int) f1, 5, 5, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha);
    }

    public static void drawQuadFloat(PolygonSpriteBatch canvas, float x, float y, float f2, float f3, int r, int gg, int b, int a, int str) {
        drawQuad(canvas, (int) x, (int) y, (int) f2, (int) f3, r, gg, b, a, str);
    }


    /**
     * Outlines the axis-aligned rectangle through its four corners, clockwise from (x, y); str is
     * the line thickness.
     */
    public static void drawQuad(PolygonSpriteBatch canvas, int x, int y, int w, int h, int r, int gg, int b, int a, int str) {
        drawPolygonLines(canvas, new float[]{x, y, x + w, y, x + w, y + h, x, y + h}, str, 4, r, gg, b, a, 0, 0);
    }

    /**
     * points is a flat x,y list that needs at least 2·pointCount entries. end is the index of the
     * last point's x. For pointCount 4, end is 6: the loop draws three edges from i = 0, 2, 4 and
     * the closing edge joins indices 6,7 back to 0,1. For a single point the loop draws nothing
     * and the closing edge has zero length.
     */
    public static void drawPolygonLines(PolygonSpriteBatch canvas, float[] points, int lineWidth, int pointCount, int red, int green, int blue, int alpha, float offsetX, float offsetY) {
        if (pointCount <= 0) {
            return;
        }
        int end = pointCount * 2 - 2;
        for (int i = 0; i < end; i += 2) {
            drawLineSimple(canvas, points[i] + offsetX, points[i + 1] + offsetY, points[i + 2] + offsetX, points[i + 3] + offsetY, lineWidth, red, green, blue, alpha);
        }
        // Close the outline back to the first point
        drawLineSimple(canvas, points[end] + offsetX, points[pointCount * 2 - 1] + offsetY, points[0] + offsetX, points[1] + offsetY, lineWidth, red, green, blue, alpha);
    }

    /**
     * Same closed outline as drawPolygonLines, but for Vector2 points and without an offset.
     */
    public static void drawVectorPolygon(PolygonSpriteBatch canvas, Vector2[] points, int lineWidth, int pointCount, int red, int green, int blue, int alpha) {
        if (pointCount <= 0) {
            return;
        }
        int last = pointCount - 1;
        for (int i = 0; i < last; i++) {
            drawLineSimple(canvas, points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, lineWidth, red, green, blue, alpha);
        }
        drawLineSimple(canvas, points[last].x, points[last].y, points[0].x, points[0].y, lineWidth, red, green, blue, alpha);
    }

    /**
     * Like drawVectorPolygon with an offset; the closing edge from the last point back to the
     * first is drawn only when closed is true.
     */
    public static void drawPointPolygon(PolygonSpriteBatch canvas, Point[] points, int lineWidth, int pointCount, int red, int green, int blue, int alpha, float offsetX, float offsetY, boolean closed) {
        if (pointCount <= 0) {
            return;
        }
        int last = pointCount - 1;
        for (int i = 0; i < last; i++) {
            drawLineSimple(canvas, points[i].x + offsetX, points[i].y + offsetY, points[i + 1].x + offsetX, points[i + 1].y + offsetY, lineWidth, red, green, blue, alpha);
        }
        if (closed) {
            drawLineSimple(canvas, points[last].x + offsetX, points[last].y + offsetY, points[0].x + offsetX, points[0].y + offsetY, lineWidth, red, green, blue, alpha);
        }
    }

    /**
     * Places segments points evenly around the circle, starting at angle 0 and running
     * counterclockwise in maths terms. For 4 segments, radius 10 and centre (0, 0) they are about
     * (10,0), (0,10), (-10,0), (0,-10). With 0 segments the array is empty and drawVectorPolygon
     * returns without drawing.
     */
    public static void drawCircle(PolygonSpriteBatch canvas, Vector2 center, float radius, int lineWidth, int segments, int red, int green, int blue, int alpha) {
        Vector2[] points = new Vector2[segments];
        double step = 2 * Math.PI / segments;
        double angle = 0.0;
        for (int i = 0; i < segments; i++) {
            points[i] = new Vector2((float) Math.cos(angle) * radius + center.x, (float) Math.sin(angle) * radius + center.y);
            angle += step;
        }
        drawVectorPolygon(canvas, points, lineWidth, segments, red, green, blue, alpha);
    }

    /**
     * Builds a pie-shaped textured mesh. Each vertex is x, y, packed colour, u, v, and the first
     * vertex is the image centre at uv 0.5,0.5. w is half the width and h is minus half the
     * height. The last vertex lies on the rim at (w·cos, h·sin) of the angle as Utility computes
     * it. Angles up to 90, 180, 270 and 360 add one more image corner each time, giving meshes of
     * 2, 3, 4 and 5 triangles.
     */
    public static void drawRotatedBitmap(PolygonSpriteBatch canvas, Bitmap bitmap, int x, int y, float angle, float offsetX, float scale, float scaleX, int red, int green, int blue, int alpha) {
        int w = bitmap.getWidth() / 2;
        int h = -bitmap.getHeight() / 2;
        float color = Color.toFloatBits(1f, 1f, 1f, 1f);
        float[] verts = null;
        short[] indices = null;


        if (angle <= 90.0f) {
            verts = new float[]{
                    0, 0, color, 0.5f, 0.5f,
                    w, 0, color, 1.0f, 0.5f,
                    w, h, color, 1.0f, 0.0f,
                    w * Utility.cos(angle), h * Utility.sin(angle), color, (Utility.cos(angle) / 2) + 0.5f, 0.5f - (Utility.sin(angle) / 2)
            };
            indices = new short[]{0, 1, 3,
                    3, 1, 2};

        } else if (angle <= 180.0f) {
            verts = new float[]{
                    0, 0, color, 0.5f, 0.5f,
                    w, 0, color, 1.0f, 0.5f,
                    w, h, color, 1.0f, 0.0f,
                    -bitmap.getWidth() / 2, h, color, 0.0f, 0.0f,
                    w * Utility.cos(angle), h * Utility.sin(angle), color, (Utility.cos(angle) / 2) + 0.5f, 0.5f - (Utility.sin(angle) / 2)
            };
            indices = new short[]{4, 0, 1,
                    4, 1, 2,
                    3, 4, 2};

        } else if (angle <= 270.0f) {
            verts = new float[]{
                    0, 0, color, 0.5f, 0.5f,
                    w, 0, color, 1.0f, 0.5f,
                    w, h, color, 1.0f, 0.0f,
                    -bitmap.getWidth() / 2, h, color, 0.0f, 0.0f,
                    -bitmap.getWidth() / 2, bitmap.getHeight() / 2, color, 0.0f, 1.0f,
                    w * Utility.cos(angle), h * Utility.sin(angle), color, (Utility.cos(angle) / 2) + 0.5f, 0.5f - (Utility.sin(angle) / 2)
            };
            indices = new short[]{3, 0, 1,
                    3, 1, 2,
                    3, 5, 0,
                    3, 4, 5};

        } else if (angle <= 360.0f) {
            verts = new float[]{
                    0, 0, color, 0.5f, 0.5f,
                    w, 0, color, 1.0f, 0.5f,
                    w, h, color, 1.0f, 0.0f,
                    -bitmap.getWidth() / 2, h, color, 0.0f, 0.0f,
                    -bitmap.getWidth() / 2, bitmap.getHeight() / 2, color, 0.0f, 1.0f,
                    w, bitmap.getHeight() / 2, color, 1.0f, 1.0f,
                    w * Utility.cos(angle), h * Utility.sin(angle), color, (Utility.cos(angle) / 2) + 0.5f, 0.5f - (Utility.sin(angle) / 2)
            };
            indices = new short[]{3, 0, 1,
                    3, 1, 2,
                    3, 4, 0,
                    0, 4, 6,
                    6, 4, 5};

        }
        // The mesh's local origin is the image centre, so it is placed at x plus half the width
        // and y plus half the height.
        drawMeshWithOutline(canvas, verts, x + w, y + bitmap.getHeight() / 2, 0, offsetX, scale, scaleX, indices, bitmap, red, green, blue, alpha);

    }

    /**
     * Fills the rectangle by scaling pixelBitmap by w and h from its top-left corner, in the given
     * colour.
     */
    public static void drawFilledRect(PolygonSpriteBatch canvas, float x, float y, float w, float h, int r, int g, int b, int a) {
        Bitmap.drawTextureRegion(canvas, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawFilledRectInt(PolygonSpriteBatch canvas, int x, int y, int w, int h, int r, int g, int b, int a) {
        drawTextureRegion(canvas, pixelBitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    /**
     * Same as drawLineSimple, but both end points are first made relative to the camera.
     */
    public static void drawLineFromPoint(PolygonSpriteBatch canvas, float x, float y, float x2, float y2, int str, int r, int g, int b, int a, Point camera2DPosition) {
        x -= camera2DPosition.x;
        y -= camera2DPosition.y;
        double dY = (y2 - camera2DPosition.y) - y;
        double dX = (x2 - camera2DPosition.x) - x;
        float angle = (float) -(Math.atan2(dY, dX) * 180 / Math.PI);
        float dist = (float) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
        drawTextureRegion(canvas, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, dist, str);

    }

    /**
     * Draws the line as pixelBitmap rotated about its start point and stretched to the line's
     * length by the thickness str. From (0,0) to (10,10): atan2 gives 45°, the angle passed is
     * -45, which drawTextureRegion negates back to a sprite rotation of 45, and the length is
     * about 14.14.
     */
    public static void drawLineSimple(PolygonSpriteBatch canvas, float x, float y, float x2, float y2, int str, int r, int g, int b, int a) {

        double dY = y2 - y;
        double dX = x2 - x;
        float angle = (float) -(Math.atan2(dY, dX) * 180 / Math.PI);
        float dist = (float) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));

        drawTextureRegion(canvas, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, dist, str);
    }


    /**
     * The end point is (x + dX, y) turned about (x, y) by dY, so dX acts as the length and dY as
     * the rotation. The line is drawn 4 pixels thick and opaque, relative to the camera.
     */
    public static void drawThickLine(PolygonSpriteBatch canvas, float x, float y, float dX, float dY, Point camera2DPosition, int r, int g, int b) {
        float x3 = Utility.getRotatedPointX(x, y, x + dX, y, dY), y3 = Utility.getRotatedPointY(x, y, x + dX, y, dY);
        drawLineSimple(canvas, x - camera2DPosition.x, y - camera2DPosition.y, x3 - camera2DPosition.x, y3 - camera2DPosition.y, 4, r, g, b, 255);
    }

    /**
     * Places one copy of the corner image on each corner of a width by height box centred on (x,
     * y). Negative scales mirror the copies: scaleY -1 for the lower left, scaleX -1 for the upper
     * right, and both for the lower right. Each corner is pivoted on its own centre.
     */
    public static void drawSelectionBox(PolygonSpriteBatch canvas, float x, float y, float width, float height) {
        float x2, x3, x4, y2, y3, y4;

        x2 = x - (width / 2) - (selectionCornerBitmap.getWidth() / 2);
        y2 = y - (height / 2) - (selectionCornerBitmap.getHeight() / 2);
        x3 = x - (width / 2) - (selectionCornerBitmap.getWidth() / 2);
        y3 = y + (height / 2) - (selectionCornerBitmap.getHeight() / 2);

        x4 = x + (width / 2) - (selectionCornerBitmap.getWidth() / 2);
        y4 = y - (height / 2) - (selectionCornerBitmap.getHeight() / 2);

        drawTextureRegion(canvas, selectionCornerBitmap, x2, y2, -1, -1, -1, -1, 255, 255, 255, 255, selectionCornerBitmap.getWidth() / 2, selectionCornerBitmap.getHeight() / 2, 0, 1, 1);
        drawTextureRegion(canvas, selectionCornerBitmap, x3, y3, -1, -1, -1, -1, 255, 255, 255, 255, selectionCornerBitmap.getWidth() / 2, selectionCornerBitmap.getHeight() / 2, 0, 1, -1);
        drawTextureRegion(canvas, selectionCornerBitmap, x4, y4, -1, -1, -1, -1, 255, 255, 255, 255, selectionCornerBitmap.getWidth() / 2, selectionCornerBitmap.getHeight() / 2, 0, -1, 1);
        drawTextureRegion(canvas, selectionCornerBitmap, x4, y3, -1, -1, -1, -1, 255, 255, 255, 255, selectionCornerBitmap.getWidth() / 2, selectionCornerBitmap.getHeight() / 2, 0, -1, -1);

    }

    /**
     * Text at truncated coordinates in opaque red.
     */
    public static void drawString(PolygonSpriteBatch canvas, String str, float x, float y) {
        drawStringRaw(canvas, str, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawStringWithScale(PolygonSpriteBatch canvas, String str, float x, float y, float scale) {
        gameFont.drawStringScaled(str, canvas, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawStringColored(PolygonSpriteBatch canvas, String text, float x, float y, int r, int g, int b, int a) {
        gameFont.drawString(text, canvas, (int) x, (int) y, r, g, b, a);
    }

    public static void drawStringColoredScaled(PolygonSpriteBatch canvas, String text, float x, float y, int r, int g, int b, int a, float scale) {
        gameFont.drawStringScaled(text, canvas, x, y, r, g, b, a, scale);
    }

    public static void drawStringFull(PolygonSpriteBatch canvas, String text, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float skewX, float skewY) {
        gameFont.drawStringTransformed(text, canvas, x, y, r, g, b, a, scaleX, scaleY, skewX, skewY);
    }

    public static void drawStringWithColor(PolygonSpriteBatch canvas, String str, float x, float y, ColorRGBA colorRGBA) {
        drawStringRaw(canvas, str, (int) x, (int) y, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha);
    }

    public static void drawStringWithColorScale(PolygonSpriteBatch canvas, String str, float x, float y, ColorRGBA colorRGBA, float sX) {
        drawStringColoredScaled(canvas, str, (int) x, (int) y, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha, sX);
    }



    /**
     * x and y are truncated before the camera offset is subtracted, so the fractional part of the
     * world position is dropped first.
     */
    public static void drawStringAtPoint(PolygonSpriteBatch canvas, String str, float x, float y, Point camera2DPosition) {
        drawStringColored(canvas, str, (int) x - camera2DPosition.x, (int) y - camera2DPosition.y, 255, 0, 0, 255);
    }

    /**
     * Every text helper here ends in the GameFont draw methods; the font does the actual
     * rendering.
     */
    public static void drawStringRaw(PolygonSpriteBatch canvas, String str, int x, int y, int r, int g, int b, int a) {
        gameFont.drawString(str, canvas, x, y, r, g, b, a);

    }

    public static void drawStringOffset(PolygonSpriteBatch canvas, String str, Point pos, Point cameraPos) {
        drawString(canvas, str, pos.x - cameraPos.x, pos.y - cameraPos.y);
    }

    public static void drawStringOffsetScaled(PolygonSpriteBatch canvas, String str, Point pos, Point cameraPos, float scale) {
        drawStringWithScale(canvas, str, pos.x - cameraPos.x, pos.y - cameraPos.y, scale);
    }

    /**
     * Central draw routine. An enabled RIShader replaces it entirely, ignoring the source
     * rectangle and origin. Otherwise the angle is negated, the shared tint is set, and either the
     * bitmap's own sprite is drawn or, for a source rectangle, the shared scratch sprite is. With
     * a null canvas nothing reaches a batch: the vertices are queued as a DebugDrawable, and only
     * when debugging is enabled.
     */
    public static void drawTextureRegion(PolygonSpriteBatch canvas, Bitmap bitmap, float dX, float dY, float sX, float sY, float sW, float sH, int red, int green, int blue, int alpha, float cX, float cY, float angle, float scaleX, float scaleY) {
        RIShader shader = RIShader.current;
        if (shader != null && shader.isEnabled()) {
            RIShader.current.draw(canvas, bitmap, dX, dY, angle, scaleX, scaleY, red, green, blue, alpha);
            return;
        }

        angle = -angle;
        tintColor.r = red / 255f;
        tintColor.g = green / 255f;
        tintColor.b = blue / 255f;
        tintColor.a = alpha / 255f;

        // All four source values at -1 mean the whole sprite; any other combination takes the
        // shared-sprite branch below.
        if (sX == -1 && sY == -1 && sW == -1 && sH == -1) {
            bitmap.sprite.setColor(tintColor);
            bitmap.sprite.setPosition(dX, dY);

            // The setters are called only when the value differs, because each Sprite setter
            // forces its vertices to be recomputed.
            if (bitmap.sprite.getOriginX() != cX || bitmap.sprite.getOriginY() != cY) {
                bitmap.sprite.setOrigin(cX, cY);
            }
            if (bitmap.sprite.getRotation() != angle)
                bitmap.sprite.setRotation(angle);
            // The stored scale already includes scaleFactor, so with a factor other than 1 it
            // never equals the raw arguments; the extra test makes the scale be reapplied on every
            // such draw.
            if (bitmap.sprite.getScaleX() != scaleX || bitmap.sprite.getScaleY() != scaleY || bitmap.scaleFactor != 1) {
                bitmap.sprite.setScale(scaleX * bitmap.scaleFactor, scaleY * bitmap.scaleFactor);
            }
            if (canvas == null) {
                if (Debug.debugEnabled) {
                    DebugDrawable peak = new DebugDrawable(bitmap.sprite.getTexture(), bitmap.sprite.getVertices());
                    DebugScreenDisplay.debugDrawables.add(peak);
                }

            } else {

                bitmap.sprite.draw(canvas);
            }

            // Pixel and font bitmaps are skipped, so lines and glyphs get no outlines of their
            // own.
            if (showBoundingBoxes && canvas != null) {
                if (bitmap.path == null || (!bitmap.path.contains("pixel.png") && !bitmap.path.contains("font"))) {
                    // Turned off while the outline and label are drawn, so those nested draws add
                    // no boxes, and turned back on afterwards.
                    showBoundingBoxes = false;
                    float[] v = bitmap.sprite.getVertices();
                    if (sX != -1 || sY != -1 || sW != -1 || sH != -1) {
                        v = sharedSprite.getVertices();
                    }
                    // Outline thickness in screen terms: zoom 0.5 gives round(2) = 2 pixels, zoom
                    // 1 gives 1.
                    int cameraScaleLineOffset = (int) Math.round((1 / GameManager.camera.getZoom()));
                    // A Sprite keeps 5 floats per corner, so indices 0,1 / 5,6 / 10,11 / 15,16 are
                    // the x,y of its four corners.
                    drawPolygonLines(canvas, new float[]{v[0], v[1], v[5], v[6], v[10], v[11], v[15], v[16]}, cameraScaleLineOffset, 4, 226, 70, 226, 255, 0, 0);
                    if (bitmap.path != null) {
                        drawStringColoredScaled(canvas, debugLabelIndex++ + ": " + bitmap.path, dX, dY, 0, 0, 255, 255, 0.5f);
                    }
                    showBoundingBoxes = true;
                }
            }

            // For fill-rate statistics, the drawn area and the full texture area are summed
            // separately. A 64 by 32 image at scale 2,1 adds 4096 drawn pixels and 2048 texture
            // pixels.
            if (DebugScreenDisplay.trackFillRate && canvas != null) {
                // Drawn pixel area
                if (sX == -1 && sY == -1 && sW == -1 && sH == -1) {
                    GameGDX.pixelFillTotal += (bitmap.getWidth() * scaleX) * (bitmap.getHeight() * scaleY);
                } else {
                    GameGDX.pixelFillTotal += sW * sH;
                }

                // Full texture area
                GameGDX.textureFillTotal += bitmap.getWidth() * bitmap.getHeight();

            }

        } else {
            // Flipping a region swaps u/u2 and v/v2, which changes getRegionX/Y, so the flip is
            // cleared while the region position is read and restored right after.
            boolean flipX = bitmap.sprite.isFlipX();
            boolean flipY = bitmap.sprite.isFlipY();
            bitmap.sprite.setFlip(false, false);
            sharedSprite.setTexture(bitmap.texture);
            // The source rectangle is relative to the bitmap's own region. A bitmap at (100, 200)
            // in its texture with source (10, 5, 32, 16) becomes region (110, 205, 32, 16).
            sharedSprite.setRegion((int) (sX + bitmap.sprite.getRegionX()), (int) (sY + bitmap.sprite.getRegionY()), (int) sW, (int) sH);
            sharedSprite.setSize(Math.abs(sW), Math.abs(sH));
            // Flipped vertically like every bitmap sprite, to match the y-down drawing used by the
            // constructors.
            sharedSprite.flip(false, true);
            bitmap.sprite.setFlip(flipX, flipY);
            sharedSprite.setColor(tintColor);
            sharedSprite.setPosition(dX, dY);

            if (sharedSprite.getOriginX() != cX || sharedSprite.getOriginY() != cY) {
                sharedSprite.setOrigin(cX, cY);
            }
            if (sharedSprite.getRotation() != angle)
                sharedSprite.setRotation(angle);
            if (sharedSprite.getScaleX() != scaleX || sharedSprite.getScaleY() != scaleY || bitmap.scaleFactor != 1) {
                sharedSprite.setScale(scaleX * bitmap.scaleFactor, scaleY * bitmap.scaleFactor);
            }
            if (canvas == null) {
                if (Debug.debugEnabled) {
                    DebugDrawable peak = new DebugDrawable(sharedSprite.getTexture(), sharedSprite.getVertices());
                    DebugScreenDisplay.debugDrawables.add(peak);

                }

            } else {

                sharedSprite.draw(canvas);
            }


        }
    }

    /**
     * Whole bitmap with a tint, at scale 1, no rotation, origin 0,0.
     */
    public static void drawBitmapSimple(PolygonSpriteBatch canvas, Bitmap bitmap, int x, int y, int r, int g, int b, int a) {
        drawTextureRegion(canvas, bitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float x2, float y2, float angle, float scaleX, float scaleY) {
        drawTextureRegion(canvas, bitmap, (int) (x), (int) (y), -1, -1, -1, -1, 255, 255, 255, 255, x2, y2, angle, scaleX, scaleY);
    }

    /**
     * alphaPercent is truncated and used directly as the alpha channel, so 255 means fully opaque.
     */
    public static void drawBitmapRotatedAlpha(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float x2, float y2, float angle, float scaleX, float scaleY, float alphaPercent) {
        drawTextureRegion(canvas, bitmap, (int) (x), (int) (y), -1, -1, -1, -1, 255, 255, 255, (int) alphaPercent, x2, y2, angle, scaleX, scaleY);
    }


    /**
     * Uses the same contract as updateAtlasEntry on the DEFAULT atlas: a null pixmap removes the
     * key.
     */
    public static void updateDefaultAtlasEntry(String key, Pixmap pixmap) {
        updateAtlas(atlases.get(Packing.DEFAULT), key, pixmap);
    }

    public static int getFontSize() {
        return gameFont.getFontSize();
    }

    public static void setShowBounds(boolean show) {
        showBoundingBoxes = show;
    }

    /**
     * Any path containing "maps/" is packed at runtime. On low-end devices customer object images
     * are packed as well; everything else is not.
     */
    public static boolean isRuntimePacked(String path) {
        if (path.contains("maps/")) {
            return true;
        }
        if (LowEndDeviceConfigManager.isLowEndDevice) {
            return path.contains("Images/GameObjects/Customers/");
        }
        return false;
    }

    /**
     * Fills a new RuntimePacker from the files listed under path, plus the customer skeleton
     * folders on low-end devices. Four pool threads decode the files into Pixmaps. A single thread
     * waits for each file in order and adds it to the packer, then the render thread packs and
     * uploads the textures. The calling thread blocks until all of this is done.
     */
    public static void packAtlasFromDirectory(String path) {
        if (AssetsBundleManager.shouldSkip(path)) {
            return;
        }
        final long[] LoadTime = {0, 0};
        long st0 = System.currentTimeMillis();
        final ArrayList<FileHandle> files = new ArrayList<FileHandle>();
        runtimePacker = new RuntimePacker();
        GameGDX.instance.platform.listFiles(path, files, true);

        if (LowEndDeviceConfigManager.isLowEndDevice) {
            ArrayList<String> path2 = new ArrayList(BitmapCacher.getCustomerSkeletonPaths());
            for (int i = 0; i < path2.size(); i++) {
                String atlasPath = path2.get(i);
                GameGDX.instance.platform.listFiles(atlasPath, files, true);
            }
        }
        long enbedLoadTime = System.currentTimeMillis();
        final Pixmap[] pixmapArray = new Pixmap[files.size()];
        // Work split: thread a takes indices a·ratio up to (a+1)·ratio, and the last thread runs
        // to the end. For 10 files, ratio is 2, giving 0–1, 2–3, 4–5 and 6–9. For 3 files, ratio
        // is 0 and the last thread decodes all three.
        final int ratio = files.size() / 4;
        // One flag for each of the four decoders and one for the packer feeder.
        final boolean[] finished = {false, false, false, false, false};
        for (int i = 0; i < 4; i++) {
            final int a = i;
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    for (int j = (a) * ratio; j < ((a + 1 >= 4) ? files.size() : a * ratio + ratio); j++) {
                        long load = System.currentTimeMillis();
                        pixmapArray[j] = new Pixmap(files.get(j));
                        LoadTime[0] += (System.currentTimeMillis() - load);
                    }
                    finished[a] = true;
                }
            });
        }

        singleWorker.submit(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < files.size(); j++) {
                    long st1 = System.currentTimeMillis();
                    // The feeder can run ahead of the decoders, so it waits on each slot until
                    // that slot's Pixmap exists.
                    while (pixmapArray[j] == null) {
                        PlatformService.sleep(2);  //Waiting for Pixmap to load
                    }
                    String sp = files.get(j).path();
                    // The skeleton name is the parent folder with "_skeleton" removed; for example
                    // ".../chef_skeleton/body.png" gives "chef".
                    String skeletonName = sp.split("/")[sp.split("/").length - 2].replace("_skeleton", "");
                    float skeletonResScale = LowEndDeviceConfigManager.getResolutionScale(sp);
                    if(sp.contains("coinSprites"))
                        skeletonResScale = 1;
                    // Images of unloaded skeletons are not packed but are still disposed, so every
                    // decoded Pixmap is freed here.
                    if (!LowEndDeviceConfigManager.isSkeletonUnloaded(skeletonName)) { // if not unloaded skeleton
                        // The extraction folder prefix is removed, so packer names match the paths
                        // that later lookups use.
                        runtimePacker.addPixmap(files.get(j).path().replace("assets_bundles_extracted/",""), pixmapArray[j], skeletonResScale);
                    }
                    pixmapArray[j].dispose();
                    pixmapArray[j] = null;
                    LoadTime[0] += (System.currentTimeMillis() - st1);
                }
                finished[4] = true;
            }
        });
        while (!finished[0] || !finished[1] || !finished[2] || !finished[3] || !finished[4]) {
            PlatformService.sleep(5);
        }
        long enbed = System.currentTimeMillis();

        // finished[0] is reused as the done flag for the render-thread step, since all five
        // workers have already finished.
        finished[0] = false;
        // Packing and texture creation need the GL context, so they run on the render thread,
        // while decoding stays on the workers.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                runtimePacker.packPixmaps();
                runtimePacker.createTextures();
                finished[0] = true;
            }
        });
        while (!finished[0]) {
            PlatformService.sleep(5);
        }
        long st3 = System.currentTimeMillis();
    }

    /**
     * Normalises the path first: "ui/pack.png" and "/ui/pack" both become "ui/pack.atlas". A
     * package already in the map is not loaded again. Off the main thread the TextureAtlas is
     * built on the render thread while this thread waits on its own entry in threadDoneFlags. The
     * loaded package is registered in ListsToDisposeLists.
     */
    public static void loadAtlasPackage(String path) {
        if (atlasPackages == null) {
            atlasPackages = new DictionaryKeyValue<String, TextureAtlas>();
        }
        if (path.endsWith(".png")) {
            path = path.replace(".png", "");
        }
        if (!path.endsWith(".atlas")) {
            path = path + ".atlas";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (atlasPackages.containsKey(path)) {
            return;
        }
        if (AssetsBundleManager.shouldSkip(path)) {
            return;
        }
        if (!LoadResources.shouldLoad(path)) {
            return;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadDoneFlags.put(threadId, false);
            final String a = path;
            Gdx.app.postRunnable(new Runnable() {

                public void run() {

                    FileHandle file = AssetsBundleManager.getFileHandle(a);
                    atlasPackages.put(a, new TextureAtlas(file));
                    atlasLoaded = true;
                    threadDoneFlags.put(threadId, true);


                }

            });
            while (threadDoneFlags.get(threadId).booleanValue() == false) {
                PlatformService.sleep(1);
            }
            // The flag is removed once the wait ends, so the same thread can wait again later with
            // a fresh entry.
            threadDoneFlags.remove(threadId);
        } else {
            atlasPackages.put(path, new TextureAtlas(AssetsBundleManager.getFileHandle(path)));
        }

        ListsToDisposeLists.addAtlas(atlasPackages.get(path));
    }

    /**
     * Uses the same normalisation as loadAtlasPackage, so either form of a path finds the package.
     * An unknown package is logged and left alone; a known one is removed from the map and
     * disposed.
     */
    public static void disposePackage(String path) {
        if (path.endsWith(".png")) {
            path = path.replace(".png", "");
        }
        if (!path.endsWith(".atlas")) {
            path = path + ".atlas";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (atlasPackages != null && !atlasPackages.containsKey(path)) {
            Debug.logTagged("***Package not found: " + path, (short) 2);
            return;
        }

        try {
            if (atlasPackages != null) {
                atlasPackages.remove(path).dispose();
                Debug.log("***Removed package");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Releases the runtime packer, then disposes every package by key. Finally atlasPackages is
     * set to null, so the next loadAtlasPackage starts a new map.
     */
    public static void disposePackages() {
        if (runtimePacker != null) {
            runtimePacker.dispose();
            runtimePacker = null;
        }
        if (atlasPackages == null) {
            return;
        }
        Object[] keys = atlasPackages.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            disposePackage((String) keys[i]);
        }
        atlasPackages = null;
    }

    /**
     * Builds a TextureAtlas without adding it to atlasPackages. lastLoadedAtlas carries the result
     * back from the render thread, and null is returned for a path that is to be skipped.
     */
    public static TextureAtlas loadAtlas(final String a) {
        lastLoadedAtlas = null;

        if (AssetsBundleManager.shouldSkip(a)) {
            return null;
        }

        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadDoneFlags.put(threadId, false);
            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    lastLoadedAtlas = new TextureAtlas(AssetsBundleManager.getFileHandle(a));
                    atlasLoaded = true;
                    threadDoneFlags.put(threadId, true);

                }

            });
            while (threadDoneFlags.get(threadId) == false) {
                PlatformService.sleep(1);
            }
            threadDoneFlags.remove(threadId);
        } else {
            lastLoadedAtlas = new TextureAtlas(AssetsBundleManager.getFileHandle(a));
        }

        ListsToDisposeLists.addAtlas(lastLoadedAtlas);

        return lastLoadedAtlas;
    }

    public static TextureAtlas lastLoadedAtlas;

    /**
     * Loads the atlas file. If that atlas's own image was packed as one region of a larger atlas
     * (named by the path without ".atlas"), each child region is moved onto the parent's texture
     * at the parent's offset. A parent at (512, 0) and a child at (10, 20) gives (522, 20).
     */
    public static TextureAtlas loadTextureAtlas(String path) {
        String dirPath = path;
        if (path.contains("//")) {
            dirPath = path.replace("//", "/");
        }
        Debug.log("loadTextuerAtlas: " + path);
        TextureAtlas atlas = loadAtlas(dirPath);
        // hasAtlasRegion may set useRuntimePacker, which the findAtlasRegion call just below
        // consumes, so these two calls must stay together and in this order.
        if (hasAtlasRegion(dirPath.replace(".atlas", ""))) {
            // Shift the package's regions into the packed parent region
            TextureAtlas.AtlasRegion parent = findAtlasRegion(dirPath.replace(".atlas", ""));
            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();

            for (int i = 0; i < regions.size; i++) {
                TextureAtlas.AtlasRegion child = regions.get(i);
                int x = parent.getRegionX() + child.getRegionX();
                int y = parent.getRegionY() + child.getRegionY();

                int width = child.getRegionWidth();
                int height = child.getRegionHeight();
                child.setTexture(parent.getTexture());
                child.setRegion(x, y, width, height);
            }
        }
        return atlas;
    }

    /**
     * Checks the runtime packer first and, on a hit, sets useRuntimePacker for the following
     * findAtlasRegion. It then tries each package after removing the package's directory from the
     * name. With key "ui/pack.atlas", the name "ui/icons/star" is searched for as "icons/star".
     */
    public static boolean hasAtlasRegion(String name) {

        name = name.replace('\\', '/');


        if (runtimePacker == null) {
            useRuntimePacker = false;
        }

        if(!disableRuntimePacker && runtimePacker != null && runtimePacker.findRegion(name) != null) {
            useRuntimePacker = true;
            return true;
        }

        if (atlasPackages == null) {
            return false;
        }
        name = name.replace(".png", "");
        Object[] keys = atlasPackages.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            String n = name.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");

            TextureAtlas atlas = atlasPackages.get(((String) keys[i]));

            if (atlas.findRegion(n) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the packer region if the preceding hasAtlasRegion found one, clearing that hint.
     * Otherwise it returns the first matching region in key order across the packages, using the
     * same directory removal as hasAtlasRegion. Without a package map it returns null, even when
     * the packer holds the name.
     */
    public static TextureAtlas.AtlasRegion findAtlasRegion(String name) {

        if (atlasPackages == null) {
            return null;
        }


        // replace back slashes
        name = name.replace('\\', '/').replace(".png", "");

        if (useRuntimePacker) {
            useRuntimePacker = false;
            Debug.logWarning("useRuntimePacker: " + name);
            return runtimePacker.findRegion(name);
        }

        Object[] keys = atlasPackages.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas atlas = atlasPackages.get(((String) keys[i]));
            String n = name.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(n) != null) {
                Debug.logTagged("***Found in package: Bitmap: " + name + ", Package:" + keys[i], (short) 64);
                return atlas.findRegion(n);
            }
        }

        return null;
    }

    /**
     * Values as in getTextureFilter; off the main thread the change is posted and this call waits
     * on asyncDone.
     */
    public void setMinMagFilter(final int minfilterParam, final int magfilterParam) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;

            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    texture.setFilter(getFilter(Bitmap.this, minfilterParam), getFilter(Bitmap.this, magfilterParam));

                    asyncDone = true;

                }

            });
            while (!(asyncDone)) {
                PlatformService.sleep(1);
            }

        } else {
            texture.setFilter(getTextureFilter(minfilterParam), getTextureFilter(magfilterParam));
        }

    }

    /**
     * 1 selects the nearest variant and any other value the linear one. For example 2 gives
     * Linear, or MipMapLinearNearest when mipmaps are on.
     */
    public final Texture.TextureFilter getTextureFilter(int v) {

        if (useMipMaps)

            return (v == 1) ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        else
            return v == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;

    }

    /**
     * The sprite's height truncated to int; it needs a sprite, which a skipped load never creates.
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    public int getWidth() {
        return (int) sprite.getWidth();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * Atlas-backed and already disposed bitmaps are left alone. On the main thread, disposed is
     * set before the texture is released, so a later call returns early even if this release
     * throws.
     */
    public void dispose() {
        if (fromAtlas) {
            return;
        }
        if (disposed) {
            return;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {


            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    Debug.log("Disposing: " + path + " packing: " + packing);
                    try {
                        if (texture != null)
                            texture.dispose();
                    } catch (GdxRuntimeException ex) {
                        Debug.log("Already disposed");
                    }
                    disposed = true;


                }

            });
            // The render-thread task sets disposed after the release, ending this wait.
            while (!(disposed)) {
                PlatformService.sleep(1);
            }
        } else {
            Debug.log("Disposing: " + path + " packing: " + packing);
            try {
                disposed = true;
                if (texture != null)
                    texture.dispose();
            } catch (GdxRuntimeException ex) {
                Debug.log("Already disposed");
            }
        }
    }

    /**
     * Resolves the path, then finds the image. It first looks in the loaded packages, unless the
     * path is runtime-packed, and then either takes the region from the runtime packer or loads a
     * standalone texture. Standalone textures are always created on the render thread. The sprite
     * is flipped vertically at the end for y-down drawing.
     */
    public Bitmap(String path) {
        ListsToDisposeLists.addBitmap(this);
        String mappedPath = path.substring(0);
        // Redirects through texturePathMap by exact key, then by key plus ".png", then, for a
        // ".tex" path, by the same name with ".png"; a null result keeps the original path.
        if (texturePathMap != null) {
            if (texturePathMap.containsKey(mappedPath)) {
                mappedPath = texturePathMap.get(mappedPath);
                Debug.log("/*-/*-/*-/-" + path + " found on location " + mappedPath + ".tex");
            } else if (texturePathMap.containsKey(mappedPath + ".png")) {
                mappedPath = texturePathMap.get(mappedPath + ".png");
            } else if (mappedPath.endsWith(".tex")) {
                mappedPath = texturePathMap.get(mappedPath.replace(".tex", "") + ".png");
            }
        }
        if (mappedPath != null) {
            path = mappedPath;
        }
        // A path without an extension gets ".png", so "ui/button" becomes "ui/button.png".
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path = path + ".png";
        }
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path = path + ".png";
        }
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Debug.logTagged("Loading Bitmap..." + path, (short) 64);
        this.path = path;
        path.replace('/', '\\');
        // ".tex" files never use the runtime packer.
        boolean packed = isRuntimePacked(path) && !disableRuntimePacker && !path.endsWith(".tex");
        // Set here so that the packer branches below know to look in the runtime packer.
        useRuntimePacker = packed;
        TextureAtlas.AtlasRegion region;
        boolean foundInAtlas;
        if (sprite == null && !packed && (region = findAtlasRegion(path)) != null) {
            texture = (sprite = new Sprite(region)).getTexture();
            fromAtlas = true;
            foundInAtlas = true;
        } else {
            foundInAtlas = false;
        }
        if (!foundInAtlas) {
            if (AssetsBundleManager.shouldSkip(path)) {
                // A skipped path leaves the bitmap without a sprite, instance id or packing.
                return;
            }
            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                // Packer regions already exist as textures, so they can be looked up from this
                // thread without posting.
                if (useRuntimePacker) {
                    scaleFactor = 1.0f / LowEndDeviceConfigManager.getResolutionScale(path);
                    TextureAtlas.AtlasRegion packedRegion = runtimePacker.findRegion(path);
                    if (packedRegion != null) {
                        texture = (sprite = new Sprite(packedRegion)).getTexture();
                        fromAtlas = true;
                    }
                    useRuntimePacker = false;
                } else {
                    asyncDone = false;
                    final String filePath = path;
                    // A failure inside the posted task is kept here and rethrown on the calling
                    // thread after the wait.
                    final Exception[] loadFailure = new Exception[1];
                    // Textures must be created on the render thread
                    Gdx.app.postRunnable(new Runnable() {

                        public void run() {
                            try {
                                FileHandle file = AssetsBundleManager.getFileHandle(filePath);
                                texture = new Texture(file);
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                // These run inside the render-thread task, so setMinMagFilter and
                                // setWrap take their direct branch and do not wait.
                                setMinMagFilter(2, 2);
                                setWrap(2, 2);
                                asyncDone = true;
                            } catch (Exception ex) {
                                loadFailure[0] = ex;
                                // Also set on failure, so the waiting thread is released and can
                                // rethrow.
                                asyncDone = true;
                            }
                        }

                    });
                    while (!asyncDone) {
                        PlatformService.sleep(1);
                    }
                    if (loadFailure[0] != null) {
                        throw new GdxRuntimeException(loadFailure[0]);
                    }
                }
            } else if (useRuntimePacker) {
                scaleFactor = 1.0f / LowEndDeviceConfigManager.getResolutionScale(path);
                TextureAtlas.AtlasRegion packedRegion = runtimePacker.findRegion(path);
                if (packedRegion != null) {
                    texture = (sprite = new Sprite(packedRegion)).getTexture();
                    fromAtlas = true;
                }
                useRuntimePacker = false;
            } else {
                Texture texture2d = new Texture(AssetsBundleManager.getFileHandle(path));
                texture = texture2d;
                sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture.getHeight());
                setMinMagFilter(2, 2);
                setWrap(2, 2);
            }
        }
        sprite.flip(false, true);
        // Only reached when a sprite was set up; the instance id and packing are recorded last.
        instanceId = Bitmap.instanceCount++;
        packing = currentPacking;
    }

    /**
     * Wraps a whole existing texture as a vertically flipped sprite; a null texture throws
     * instead.
     */
    public Bitmap(Texture texture2d) throws Exception {
        ListsToDisposeLists.addBitmap(this);
        if (texture2d == null) {
            throw new Exception("texture2d null");
        }
        this.texture = texture2d;
        sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture2d.getHeight());
        sprite.flip(false, true);
        instanceId = instanceCount++;

    }

    public static boolean passThrough(boolean b) {
        return b;
    }

    /**
     * The frame's offset is scaled with the image and the camera position subtracted, before
     * truncating to whole pixels.
     */
    public static void drawFrame(PolygonSpriteBatch canvas, SpriteFrame frame, float x, float y, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition) {
        drawTextureRegion(canvas, frame.bitmap, (int) (x + frame.offsetX * scaleX - camera2DPosition.x), (int) (y + frame.offsetY * scaleY - camera2DPosition.y), -1, -1, -1, -1, 255, 255, 255, 255, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * The frame offset is rotated with the image: x + ox·sx·cos + oy·sy·sin and y − ox·sx·sin +
     * oy·sy·cos. At angle 0 (cos 1, sin 0) this reduces to x + offsetX·scaleX and y +
     * offsetY·scaleY.
     */
    public static void drawFrameRotated(PolygonSpriteBatch canvas, SpriteFrame frame, float x, float y, float cX, float cY, float scaleX, float scaleY, float angle, int r, int g, int b, int a) {

        drawTextureRegion(canvas, frame.bitmap, (int) (x + frame.offsetX * scaleX * Utility.cos(angle) + frame.offsetY * scaleY * Utility.sin(angle)), (int) (y - frame.offsetX * scaleX * Utility.sin(angle) + frame.offsetY * scaleY * Utility.cos(angle)), -1, -1, -1, -1, r, g, b, a, cX, cY, angle, scaleX, scaleY);

    }

    /**
     * Same placement and drawing as drawFrameRotated.
     */
    public static void drawFrameRotatedScaled(PolygonSpriteBatch canvas, SpriteFrame frame, float x, float y, float cX, float cY, float scaleX, float scaleY, float angle, int r, int g, int b, int a) {

        drawTextureRegion(canvas, frame.bitmap, (int) (x + frame.offsetX * scaleX * Utility.cos(angle) + frame.offsetY * scaleY * Utility.sin(angle)), (int) (y - frame.offsetX * scaleX * Utility.sin(angle) + frame.offsetY * scaleY * Utility.cos(angle)), -1, -1, -1, -1, r, g, b, a, cX, cY, angle, scaleX, scaleY);
    }


    public static void clearColorBuffer() {
        Gdx.gl.glClear(16384); // GL_COLOR_BUFFER_BIT
    }

    /**
     * Converts 0–255 channels to the 0–1 range glClearColor expects; for example 128 becomes about
     * 0.502.
     */
    public static void setGlColor(ColorRGBA c) {
        Gdx.gl.glClearColor(c.red / 255f, c.green / 255f, c.blue / 255f, c.alpha / 255f);
    }


    /**
     * Keys of the runtime atlases map.
     */
    public static enum Packing {
        NONE,
        HUD,
        DEFAULT;

        Packing() {

        }

    }

    /**
     * A null atlas is ignored.
     */
    public static void nameAtlas(PixmapAtlas atlas, String name) {
        if (atlas == null) {
            return;
        }
        atlas.setName(name);
    }

    public static void nameDefaultAtlas(String name) {
        nameAtlas(atlases.get(Packing.DEFAULT), name + " DEFAULT_ATLAS");
    }

    public static void nameDefaultAtlases() {
        nameAtlas(atlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        nameAtlas(atlases.get(Packing.HUD), "HUD_ATLAS");

    }

    public static void drawColoredMarker(PolygonSpriteBatch canvas, float f, float f1, Point camera2DPosition, ColorRGBA color) {
        drawFilledRect(canvas, (int) f - camera2DPosition.x, (int) f1 - camera2DPosition.y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawMarkerAt(PolygonSpriteBatch canvas, float f, float f1, Point camera2DPosition) {
        drawMarker(canvas, f - camera2DPosition.x, f1 - camera2DPosition.y);
    }

    public static void drawMarkerDiff(PolygonSpriteBatch canvas, Point start, Point end) {
        drawMarker(canvas, start.x - end.x, start.y - end.y);
    }

    public static void drawMarkerAtOrigin(PolygonSpriteBatch canvas, Point cameraPosition) {
        drawMarker(canvas, cameraPosition.x, cameraPosition.y);

    }

    /**
     * Draws the mesh through the game renderer. With bounding boxes on, it outlines the
     * axis-aligned bounds of the mesh's local x,y values (stride 5), shifted by (x, y). The angle
     * and scale are not applied to that box.
     */
    public static void drawMeshWithOutline(PolygonSpriteBatch canvas, float[] vertices, float x, float y, float angle, float cX, float cY, float scale, short[] indices, Bitmap bitmap, int r, int g, int b, int a) {

        gameGdx.renderer.drawMesh(canvas, vertices, x, y, angle, cX, cY, scale, indices, bitmap, r, g, b, a);

        if (showBoundingBoxes) {
            if (!bitmap.path.contains("pixel.png")) {
                showBoundingBoxes = false;
                int cameraScaleLineOffset = Math.round((1 / GameManager.camera.getZoom()));

                // Vertices are x, y, color, u, v
                float minX = vertices[0];
                // For example, vertex x values 0, 32, 32 and 16 give minX 0 and maxX 32; the y
                // pass below starts at index 6 in the same way.
                float maxX = vertices[0];

                for (int i = 5; i < vertices.length; i += 5) {
                    if (vertices[i] < minX)
                        minX = vertices[i];
                    if (vertices[i] > maxX)
                        maxX = vertices[i];
                }

                float minY = vertices[1];
                float maxY = vertices[1];

                for (int i = 6; i < vertices.length; i += 5) {
                    if (vertices[i] < minY)
                        minY = vertices[i];
                    if (vertices[i] > maxY)
                        maxY = vertices[i];
                }

                minX += x;
                maxX += x;
                minY += y;
                maxY += y;

                drawPolygonLines(canvas, new float[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY}, cameraScaleLineOffset, 4, 226, 70, 226, 255, 0, 0);
                drawStringColoredScaled(canvas, (debugLabelIndex++) + ": " + bitmap.path, x, y, 0, 0, 255, 255, 0.5f);
                showBoundingBoxes = true;
            }
        }
    }

    /**
     * Same bounding-box outline as drawMeshWithOutline; scaleX and scaleY reach the renderer but
     * not the box.
     */
    public static void drawMeshWithOutlineScaled(PolygonSpriteBatch canvas, float[] vertices, float x, float y, float angle, float cX, float cY, float scale, short[] indices, Bitmap bitmap, int r, int g, int b, int a, float scaleX, float scaleY) {

        gameGdx.renderer.drawMeshScaled(canvas, vertices, x, y, angle, cX, cY, scale, indices, bitmap, r, g, b, a, scaleX, scaleY);

        if (showBoundingBoxes) {
            if (!bitmap.path.contains("pixel.png")) {
                showBoundingBoxes = false;
                int cameraScaleLineOffset = Math.round((1 / GameManager.camera.getZoom()));

                float minX = vertices[0];
                float maxX = vertices[0];

                for (int i = 5; i < vertices.length; i += 5) {
                    if (vertices[i] < minX)
                        minX = vertices[i];
                    if (vertices[i] > maxX)
                        maxX = vertices[i];
                }

                float minY = vertices[1];
                float maxY = vertices[1];

                for (int i = 6; i < vertices.length; i += 5) {
                    if (vertices[i] < minY)
                        minY = vertices[i];
                    if (vertices[i] > maxY)
                        maxY = vertices[i];
                }

                minX += x;
                maxX += x;
                minY += y;
                maxY += y;

                drawPolygonLines(canvas, new float[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY}, cameraScaleLineOffset, 4, 226, 70, 226, 255, 0, 0);
                drawStringColoredScaled(canvas, (debugLabelIndex++) + ": " + bitmap.path, x, y, 0, 0, 255, 255, 0.5f);
                showBoundingBoxes = true;
            }
        }
    }

    /**
     * The sub-bitmap shares the source texture and takes a region relative to the source's
     * top-left. Since the source sprite is flipped, getRegionY returns its bottom edge, so the
     * height is subtracted: a region whose top is at 100 with height 50 reports 150, and 150 − 50
     * + i1 = 100 + i1.
     */
    public static Bitmap createSubBitmap(Bitmap bitmap, int i, int i1, int width, int height) {
        Bitmap subBitmap = new Bitmap();
        subBitmap.path = bitmap.path;
        subBitmap.texture = bitmap.texture;
        subBitmap.sprite = new Sprite(subBitmap.texture, bitmap.sprite.getRegionX() + i, bitmap.sprite.getRegionY() - bitmap.getHeight() + i1, width, height);
        subBitmap.sprite.flip(false, true);
        subBitmap.packing = bitmap.packing;

        return subBitmap;
    }

    /**
     * Scratch sprite for every source-rectangle draw; its state lasts only until the next such
     * draw.
     */
    public static Sprite sharedSprite;

    /**
     * The maps, tint colour and texture size come first because the constructors and
     * drawTextureRegion read them; the pixel bitmap, font and corner bitmap are loaded next, and
     * the scratch sprite is created after that.
     */
    public static void initStatics() {
        threadDoneFlags = new DictionaryKeyValueConcurrent<Long, Boolean>();
        instanceCount = 0;
        tintColor = new Color(Color.WHITE);
        texturePathMap = new DictionaryKeyValue<String, String>();
        maxTextureSize = PlatformService.getMaxTextureSize();

        setPacking(Packing.NONE);
        atlases = new DictionaryKeyValue<Packing, PixmapAtlas>();
        atlasPackages = new DictionaryKeyValue<String, TextureAtlas>();

        try {
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            gameFont = new GameFont("/donotdelete/font");
            defaultFont = gameFont;
            selectionCornerBitmap = new Bitmap("selectionCorner.png");
            gameGdx = GameGDX.instance;
            sharedSprite = new Sprite();
            showBoundingBoxes = false;
        } catch (IOException ex) {
            // A font load failure is logged instead of thrown; any bitmap loaded before it stays
            // set.
            Debug.logException("Bitmap->static initializer", ex);
        }
    }

    // ---- the same drawing and loading members under the names other files call

    public static void clearScreen(ColorRGBA c) {
        setGlColor(c);
        clearColorBuffer();
    }

    /**
     * Clears with the default colour.
     */
    public static void clearScreen() {
        clearScreen(ColorRGBA.defaultColor);
    }

    /**
     * Start of a frame's drawing: debug labels count from 0 and the shared tint is white again.
     */
    public static void prepareFrame() {
        debugLabelIndex = 0;
        if (tintColor != null) {
            tintColor.set(Color.WHITE);
        }
    }

    /**
     * The font height truncated to int.
     */
    public static int getStringHeight() {
        return (int) gameFont.getHeight();
    }

    /**
     * Scaled, coloured text under the name other files use.
     */
    public static void drawString(PolygonSpriteBatch canvas, String text, float x, float y, int r, int g, int b, int a, float scale) {
        drawStringColoredScaled(canvas, text, x, y, r, g, b, a, scale);
    }

    public static void drawText(PolygonSpriteBatch canvas, String str, float x, float y) {
        drawString(canvas, str, x, y);
    }

    public static void drawText(PolygonSpriteBatch canvas, String text, float x, float y, int r, int g, int b, int a) {
        drawStringColored(canvas, text, x, y, r, g, b, a);
    }

    /**
     * Full-parameter form; the -1 source values keep their meaning of "whole sprite".
     */
    public static void drawBitmap(PolygonSpriteBatch canvas, Bitmap bitmap, float dX, float dY, float sX, float sY, float sW, float sH, int red, int green, int blue, int alpha, float cX, float cY, float angle, float scaleX, float scaleY) {
        drawTextureRegion(canvas, bitmap, dX, dY, sX, sY, sW, sH, red, green, blue, alpha, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * A 5 by 5 square relative to the camera.
     */
    public static void drawPoint(PolygonSpriteBatch canvas, float x, float y, Point camera2DPosition, ColorRGBA color) {
        drawColoredMarker(canvas, x, y, camera2DPosition, color);
    }

    public static void fillRect(PolygonSpriteBatch canvas, float x, float y, float w, float h, int r, int g, int b, int a) {
        drawFilledRect(canvas, x, y, w, h, r, g, b, a);
    }

    public static void drawLine(PolygonSpriteBatch canvas, float x, float y, float x2, float y2, int str, int r, int g, int b, int a) {
        drawLineSimple(canvas, x, y, x2, y2, str, r, g, b, a);
    }

    /**
     * Camera-relative line.
     */
    public static void drawLine(PolygonSpriteBatch canvas, float x, float y, float x2, float y2, int str, int r, int g, int b, int a, Point camera2DPosition) {
        drawLineFromPoint(canvas, x, y, x2, y2, str, r, g, b, a, camera2DPosition);
    }

    public static void drawRotated(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float x2, float y2, float angle, float scaleX, float scaleY) {
        drawBitmapRotated(canvas, bitmap, x, y, x2, y2, angle, scaleX, scaleY);
    }

    public static void drawBitmapTinted(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, float x2, float y2, float angle, float scaleX, float scaleY) {
        drawBitmapRotated(canvas, bitmap, x, y, x2, y2, angle, scaleX, scaleY);
    }

    public static void drawRotated(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition) {
        drawBitmapRegionAt(canvas, bitmap, x, y, srcX, srcY, srcW, srcH, cX, cY, angle, scaleX, scaleY, camera2DPosition);
    }

    public static void drawRegion(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition) {
        drawBitmapRegionAt(canvas, bitmap, x, y, srcX, srcY, srcW, srcH, cX, cY, angle, scaleX, scaleY, camera2DPosition);
    }

    public static void drawBitmapAtPointTinted(PolygonSpriteBatch canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition, int red, int green, int blue, int alpha) {
        drawBitmapRegionAtColored(canvas, bitmap, x, y, srcX, srcY, srcW, srcH, cX, cY, angle, scaleX, scaleY, camera2DPosition, red, green, blue, alpha);
    }

    /**
     * A pie of the bitmap covering angle degrees (0 to 360), see drawRotatedBitmap.
     */
    public static void drawArc(PolygonSpriteBatch canvas, Bitmap bitmap, int x, int y, float angle, float offsetX, float scale, float scaleX, int red, int green, int blue, int alpha) {
        drawRotatedBitmap(canvas, bitmap, x, y, angle, offsetX, scale, scaleX, red, green, blue, alpha);
    }

    /**
     * A textured mesh (vertices x, y, color, u, v) at (x, y), rotated by angle about the pivot.
     */
    public static void drawPolygon(PolygonSpriteBatch canvas, float[] vertices, float x, float y, float angle, float depth, float scaleX, float scaleY, short[] indices, Bitmap bitmap, int r, int g, int b, int a, float pivotX, float pivotY) {
        drawMeshWithOutlineScaled(canvas, vertices, x, y, angle, pivotX, pivotY, 1, indices, bitmap, r, g, b, a, scaleX, scaleY);
    }

    /**
     * Pivot at the mesh origin (0, 0).
     */
    public static void drawPolygon(PolygonSpriteBatch canvas, float[] vertices, float x, float y, float angle, float depth, float scaleX, float scaleY, short[] indices, Bitmap bitmap, int r, int g, int b, int a) {
        drawPolygon(canvas, vertices, x, y, angle, depth, scaleX, scaleY, indices, bitmap, r, g, b, a, 0, 0);
    }

    /**
     * 1 selects Repeat and any other value ClampToEdge, per axis.
     */
    public void setWrapMode(int u, int v) {
        setWrap(u, v);
    }

    public static void loadPackage(String path) {
        loadAtlasPackage(path);
    }

    /**
     * Debug key: outlines and labels of every drawn bitmap on or off.
     */
    public static void onDebugKeyPressed() {
        setShowBounds(!showBoundingBoxes);
    }

    /**
     * Whether a runtime atlas holds packed images not yet uploaded to its textures.
     */
    public static boolean isAtlasPending() {
        // Without a map of runtime atlases, nothing counts as pending.
        if (atlases == null) {
            return false;
        }
        Object[] keys = atlases.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            PixmapAtlas atlas = atlases.get((Packing) keys[i]);
            if (atlas != null && atlas.pending) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the pending runtime atlases; from another thread it waits for the render thread.
     */
    public static void packAtlas() {
        // Cleared before posting, as in updateAtlasEntry, so an earlier true cannot end the wait
        // early.
        atlasTaskDone = false;
        Utility.runOnRenderThread(new Runnable() {
            public void run() {
                Object[] keys = atlases.getAllKeys();
                for (int i = 0; i < keys.length; i++) {
                    PixmapAtlas atlas = atlases.get((Packing) keys[i]);
                    if (atlas != null && atlas.pending) {
                        atlas.update();
                    }
                }
                setAtlasTaskDone(true);
            }
        });
        while (!(atlasTaskDone)) {
            PlatformService.sleep(5);
        }
    }

    /**
     * Takes this bitmap's sprite from an entry of a runtime atlas. The sprite is made on the
     * render thread; from another thread this waits until it is there.
     */
    public void loadFromAtlas(final PixmapAtlas atlas, final String path) {
        final Bitmap target = this;
        // Cleared before the task, which sets it once the sprite is in place.
        asyncDone = false;
        Runnable task = new Runnable() {

	@Override
	public void run() {
		TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(path);
		Sprite sprite=  new Sprite(atlasRegion);
		
		target.sprite = sprite;
		target.texture = sprite.getTexture();
		target.fromAtlas = true;
		target.asyncDone = true;

	}

        };
        // On the render thread the task runs inline, so asyncDone is already true when this method
        // returns.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            task.run();
        } else {
            Gdx.app.postRunnable(task);
            while (!asyncDone) {
                PlatformService.sleep(1);
            }
        }
    }

}
