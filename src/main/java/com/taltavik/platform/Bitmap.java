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

import e.b.a.i;
import e.b.a.u.b;
import e.b.a.u.k;
import e.b.a.u.m;
import e.b.a.u.s.e_2;
import e.b.a.u.s.f_2;
import e.b.a.u.s.h;
import e.b.a.v.g;
import e.b.a.y.a_2;
import e.c.a.r;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a texture and a sprite for drawing, plus static helpers for atlases, runtime packing and
 * debug drawing. Every instance registers with ListsToDisposeLists when built. Methods that check
 * the thread do their work inline on GameGDX.mainThreadId; from any other thread they pass it to
 * i.a.r and poll a completion flag.
 */
public class Bitmap {

    public static int maxTextureSize;
    public static boolean atlasTaskDone;
    public static Bitmap selectionCornerBitmap;
    public static RuntimePacker runtimePacker;
    public static boolean useRuntimePacker;
    public static DictionaryKeyValueConcurrent<Long, Boolean> threadDoneFlags;
    public static Bitmap pixelBitmap;
    public static GameFont gameFont;
    public static boolean showBoundingBoxes;
    public static int debugLabelIndex;
    public static DictionaryKeyValue<String, String> texturePathMap;
    public static boolean useMipMaps;
    public static GameGDX gameGdx;
    public static int instanceCount;
    public static boolean atlasLoaded;
    public static DictionaryKeyValue<String, h> atlasPackages;
    public static b tintColor;
    public boolean fromAtlas;
    public boolean asyncDone = false;
    public float depth;
    public m texture;
    public f_2 sprite;
    public String path;
    public Packing packing;
    public boolean disposed = false;
    public int instanceId;
    public float scaleFactor = 1;
    public boolean loaded;

    public static Packing currentPacking = Packing.NONE;

    public static DictionaryKeyValue<Packing, PixmapAtlas> atlases;
    /**
     * Four workers decode pixmaps in packAtlasFromDirectory, and singleWorker hands them to the
     * packer in file order.
     */
    public static ExecutorService workerPool = Executors.newFixedThreadPool(4);
    public static ExecutorService singleWorker = Executors.newSingleThreadExecutor();

    /**
     * Used by createSubBitmap. It gets an id and a disposal registration but no texture or sprite.
     */
    public Bitmap() {
        instanceId = instanceCount++;
        ListsToDisposeLists.addBitmap(this);
    }
    public static boolean disposeDone = false;

    public static boolean setDisposeDone(boolean v) {
        return disposeDone = v;
    }

    public static boolean disableRuntimePacker = false;

    /**
     * Blocks until the posted work finishes, sleeping 5 ms between checks. A null pixmap removes
     * entry n, and any other pixmap replaces it. Calls must not overlap, because they all share
     * the one static atlasTaskDone flag.
     */
    public static void updateAtlasEntry(final PixmapAtlas atlas2, final String n, final k pixmap) {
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

    public static void updateAtlas(PixmapAtlas a, String n, k pix) {
        updateAtlasEntry(a, n, pix);
    }

    public static boolean setAtlasTaskDone(boolean e) {
        return atlasTaskDone = e;
    }



    /**
     * A non-empty map only raises an error screen; the map is cleared and rebuilt anyway. Off the
     * main thread this waits on disposeDone, which disposeAtlas also uses, so the two must not run
     * at once.
     */
    public static void reinitAtlases() {
        if (!atlasesEmpty()) {
            GameError.showError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        }
        atlases.clear();
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposeDone = false;

            i.a.r(new Runnable() {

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

    public static void createAtlases() {
        atlases.clear();
        // DEFAULT gets 4096 only when the device reports at least 4096. Anything lower, even 1024,
        // gets 2048. HUD is always 2048.
        int atlasSize = (maxTextureSize >= 4096) ? 4096 : 2048;

        Debug.log("Using Atlas Size Of : " + atlasSize);

        Debug.log("Creating ATLAS: DEFAULT");
        PixmapAtlas defaultAtlas = new PixmapAtlas("DEFAULT", atlasSize, atlasSize, 2, true, true);

        Debug.log("Creating ATLAS: HUD");
        PixmapAtlas hudAtlas = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);
        atlases.put(Packing.DEFAULT, defaultAtlas);
        atlases.put(Packing.HUD, hudAtlas);

    }

    public static m.a_2 getFilter(Bitmap bitmap, int v) {

        return bitmap.getTextureFilter(v);

    }

    /**
     * A value of 1 selects Repeat on that axis. Any other value, including the 2 the constructor
     * passes, selects ClampToEdge.
     */
    public void setWrap(final int u, final int v) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;

            i.a.r(new Runnable() {

                public void run() {
                    texture.H((u == 1) ? m.b.Repeat : m.b.ClampToEdge, (v == 1) ? m.b.Repeat : m.b.ClampToEdge);
                    asyncDone = true;

                }

            });
            while (!(asyncDone)) {
                PlatformService.sleep(1);
            }

        } else {
            texture.H((u == 1) ? m.b.Repeat : m.b.ClampToEdge, (v == 1) ? m.b.Repeat : m.b.ClampToEdge);
        }


    }

    public static void clearAtlases() {

        atlases.clear();
    }


    /**
     * Null is ignored. Off the main thread the dispose runs through i.a.r and this waits on
     * disposeDone.
     */
    public static void disposeAtlas(final PixmapAtlas atlas2) {
        if (atlas2 == null) {
            return;
        }

        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposeDone = false;


            i.a.r(new Runnable() {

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
     * Each atlas is disposed in its own try, so a GdxRuntimeException from DEFAULT still lets HUD
     * be disposed. The map is cleared either way.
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
     * Needs createAtlases to have filled the DEFAULT entry.
     */
    public static void addToDefaultAtlas(a_2<k> a2) {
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

    public static int getStringWidth(String text) {
        return gameFont.getStringWidth(text);
    }

    public static void drawMarker(e_2 canvas, float x, float y) {
        drawFilledRectInt(canvas, (int) x, (int) y, 10, 10, 255, 0, 0, 255);
    }

    public static void resetCurrentPacking() {
        currentPacking = Packing.NONE;
    }

    public static void drawBitmap(e_2 canvas, Bitmap bitmap, float x, float y) {
        drawTextureRegion(canvas, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapTransformed(e_2 canvas, Bitmap bitmap, float x, float y, float cX, float cY, float scaleX, float scaleY, float angle) {
        drawTextureRegion(canvas, bitmap, x, y, -1.0f, -1.0f, -1.0f, -1.0f, 255, 255, 255, 255, cX, cY, scaleX, scaleY, angle);
    }

    public static void drawBitmapTransformedAt(e_2 canvas, Bitmap bitmap, float x, float y, float cX, float cY, float angle, float scaleX, float scaleY) {
        drawTextureRegion(canvas, bitmap, x, y, -1.0f, -1.0f, -1.0f, -1.0f, 255, 255, 255, 255, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * cX is passed as both scaleX and scaleY, with origin and angle 0.
     */
    public static void drawBitmapScaled(e_2 canvas, Bitmap bitmap, float x, float y, float cX) {
        drawTextureRegion(canvas, bitmap, x, y, -1.0f, -1.0f, -1.0f, -1.0f, 255, 255, 255, 255, 0, 0, 0, cX, cX);
    }

    public static void drawBitmapRegion(e_2 canvas, Bitmap bitmap, float dX, float dY, float dW, float dH, float sX, float sY, float sW, int r, int g, int bb, int a) {
        drawTextureRegion(canvas, bitmap, (int) dX, (int) dY, -1.0f, -1.0f, -1.0f, -1.0f, r, g, bb, a, dW, dH, sX, sY, sW);
    }

    public static void drawBitmapRegionAt(e_2 canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition) {
        drawTextureRegion(canvas, bitmap, (int) (x - camera2DPosition.x), (int) (y - camera2DPosition.y), srcX, srcY, srcW, srcH, 255, 255, 255, 255, cX, cY, angle, scaleX, scaleY);
    }

    public static void drawBitmapRegionAtColored(e_2 canvas, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcW, int srcH, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition, int red, int green, int blue, int alpha) {
        drawTextureRegion(canvas, bitmap, (int) (x - camera2DPosition.x), (int) (y - camera2DPosition.y), srcX, srcY, srcW, srcH, red, green, blue, alpha, cX, cY, angle, scaleX, scaleY);
    }

    public static void drawBitmapCentered(e_2 canvas, Bitmap bitmap, float x, float y, float x2, float y2, float d, Point p) {
        drawBitmapRotatedAlpha(canvas, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, x2, y2, d, 255);
    }

    /**
     * d is used as the 0..255 alpha.
     */
    public static void drawBitmapCenteredAlpha(e_2 canvas, Bitmap bitmap, float x, float y, int d) {
        drawBitmapRotatedAlpha(canvas, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, 1, 1, d);
    }

    public static void drawPoint(e_2 canvas, float f, float f1, ColorRGBA colorRGBA) {
        drawFilledRectInt(canvas, (int) f, (int) f1, 5, 5, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha);
    }

    public static void drawQuadFloat(e_2 canvas, float x, float y, float f2, float f3, int r, int gg, int b, int a, int str) {
        drawQuad(canvas, (int) x, (int) y, (int) f2, (int) f3, r, gg, b, a, str);
    }


    public static void drawQuad(e_2 canvas, int x, int y, int w, int h, int r, int gg, int b, int a, int str) {
        drawPolygonLines(canvas, new float[]{x, y, x + w, y, x + w, y + h, x, y + h}, str, 4, r, gg, b, a, 0, 0);
    }

    /**
     * Points are flat x, y pairs and need at least pointCount * 2 floats. With pointCount 4, end
     * is 6: the loop draws edges 0-1, 1-2 and 2-3, and the last call closes 3-0. A single point
     * yields one zero-length line.
     */
    public static void drawPolygonLines(e_2 canvas, float[] points, int lineWidth, int pointCount, int red, int green, int blue, int alpha, float offsetX, float offsetY) {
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
     * Always closed, since the last point is joined back to the first. A single point draws a
     * zero-length line.
     */
    public static void drawVectorPolygon(e_2 canvas, g[] points, int lineWidth, int pointCount, int red, int green, int blue, int alpha) {
        if (pointCount <= 0) {
            return;
        }
        int last = pointCount - 1;
        for (int i = 0; i < last; i++) {
            drawLineSimple(canvas, points[i].a, points[i].b, points[i + 1].a, points[i + 1].b, lineWidth, red, green, blue, alpha);
        }
        drawLineSimple(canvas, points[last].a, points[last].b, points[0].a, points[0].b, lineWidth, red, green, blue, alpha);
    }

    /**
     * closed decides whether the last point is joined back to the first.
     */
    public static void drawPointPolygon(e_2 canvas, Point[] points, int lineWidth, int pointCount, int red, int green, int blue, int alpha, float offsetX, float offsetY, boolean closed) {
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
     * Points are spread evenly from angle 0. With 4 segments, step is pi/2 and the points sit at
     * 0, 90, 180 and 270 degrees. Zero segments draw nothing, because drawVectorPolygon returns on
     * a count of 0.
     */
    public static void drawCircle(e_2 canvas, g center, float radius, int lineWidth, int segments, int red, int green, int blue, int alpha) {
        g[] points = new g[segments];
        double step = 2 * Math.PI / segments;
        double angle = 0.0;
        for (int i = 0; i < segments; i++) {
            points[i] = new g((float) Math.cos(angle) * radius + center.a, (float) Math.sin(angle) * radius + center.b);
            angle += step;
        }
        drawVectorPolygon(canvas, points, lineWidth, segments, red, green, blue, alpha);
    }

    /**
     * Builds a mesh around the bitmap centre that gains vertices and triangles in each 90-degree
     * band of angle. Each vertex is x, y, color, u, v. The centre maps to uv (0.5, 0.5), and the
     * moving vertex uses the same cos/sin direction in uv space. h is minus half the height. Above
     * 360 no band matches, so verts stays null.
     */
    public static void drawRotatedBitmap(e_2 canvas, Bitmap bitmap, int x, int y, float angle, float offsetX, float scale, float scaleX, int red, int green, int blue, int alpha) {
        int w = bitmap.getWidth() / 2;
        int h = -bitmap.getHeight() / 2;
        float color = b.j(1, 1, 1, 1);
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
        drawMeshWithOutline(canvas, verts, x + w, y + bitmap.getHeight() / 2, 0, offsetX, scale, scaleX, indices, bitmap, red, green, blue, alpha);

    }

    public static void drawFilledRect(e_2 canvas, float x, float y, float w, float h, int r, int g, int b, int a) {
        Bitmap.drawTextureRegion(canvas, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawFilledRectInt(e_2 canvas, int x, int y, int w, int h, int r, int g, int b, int a) {
        drawTextureRegion(canvas, pixelBitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    /**
     * Works like drawLineSimple, but subtracts camera2DPosition from both end points first.
     */
    public static void drawLineFromPoint(e_2 canvas, float x, float y, float x2, float y2, int str, int r, int g, int b, int a, Point camera2DPosition) {
        x -= camera2DPosition.x;
        y -= camera2DPosition.y;
        double dY = (y2 - camera2DPosition.y) - y;
        double dX = (x2 - camera2DPosition.x) - x;
        float angle = (float) -(Math.atan2(dY, dX) * 180 / Math.PI);
        float dist = (float) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
        drawTextureRegion(canvas, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, dist, str);

    }

    /**
     * Draws pixelBitmap stretched to dist by str and rotated. From (0, 0) to (3, 4), dist is 5 and
     * atan2 gives about 53.13 degrees. That is stored as -53.13 because drawTextureRegion negates
     * angle again. The start point is truncated to int.
     */
    public static void drawLineSimple(e_2 canvas, float x, float y, float x2, float y2, int str, int r, int g, int b, int a) {

        double dY = y2 - y;
        double dX = x2 - x;
        float angle = (float) -(Math.atan2(dY, dX) * 180 / Math.PI);
        float dist = (float) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));

        drawTextureRegion(canvas, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, dist, str);
    }


    /**
     * The end point is (x + dX, y) passed through Utility.getRotatedPointX/Y about (x, y) with dY,
     * so dY is that call's angle argument. Width is fixed at 4 and alpha at 255.
     */
    public static void drawThickLine(e_2 canvas, float x, float y, float dX, float dY, Point camera2DPosition, int r, int g, int b) {
        float x3 = Utility.getRotatedPointX(x, y, x + dX, y, dY), y3 = Utility.getRotatedPointY(x, y, x + dX, y, dY);
        drawLineSimple(canvas, x - camera2DPosition.x, y - camera2DPosition.y, x3 - camera2DPosition.x, y3 - camera2DPosition.y, 4, r, g, b, 255);
    }

    /**
     * Draws one corner image four times with scales of +1 and -1, mirroring it into each corner.
     * Each position is shifted back by half the corner image and the origin is set to its centre,
     * so each mirror turns about the image centre.
     */
    public static void drawSelectionBox(e_2 canvas, float x, float y, float width, float height) {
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

    public static void drawString(e_2 canvas, String str, float x, float y) {
        drawStringRaw(canvas, str, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawStringWithScale(e_2 canvas, String str, float x, float y, float scale) {
        gameFont.drawStringScaled(str, canvas, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawStringColored(e_2 canvas, String text, float x, float y, int r, int g, int b, int a) {
        gameFont.drawString(text, canvas, (int) x, (int) y, r, g, b, a);
    }

    public static void drawStringColoredScaled(e_2 canvas, String text, float x, float y, int r, int g, int b, int a, float scale) {
        gameFont.drawStringScaled(text, canvas, x, y, r, g, b, a, scale);
    }

    public static void drawStringFull(e_2 canvas, String text, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float skewX, float skewY) {
        gameFont.drawStringTransformed(text, canvas, x, y, r, g, b, a, scaleX, scaleY, skewX, skewY);
    }

    public static void drawStringWithColor(e_2 canvas, String str, float x, float y, ColorRGBA colorRGBA) {
        drawStringRaw(canvas, str, (int) x, (int) y, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha);
    }

    public static void drawStringWithColorScale(e_2 canvas, String str, float x, float y, ColorRGBA colorRGBA, float sX) {
        drawStringColoredScaled(canvas, str, (int) x, (int) y, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha, sX);
    }



    public static void drawStringAtPoint(e_2 canvas, String str, float x, float y, Point camera2DPosition) {
        drawStringColored(canvas, str, (int) x - camera2DPosition.x, (int) y - camera2DPosition.y, 255, 0, 0, 255);
    }

    public static void drawStringRaw(e_2 canvas, String str, int x, int y, int r, int g, int b, int a) {
        gameFont.drawString(str, canvas, x, y, r, g, b, a);

    }

    public static void drawStringOffset(e_2 canvas, String str, Point pos, Point cameraPos) {
        drawString(canvas, str, pos.x - cameraPos.x, pos.y - cameraPos.y);
    }

    public static void drawStringOffsetScaled(e_2 canvas, String str, Point pos, Point cameraPos, float scale) {
        drawStringWithScale(canvas, str, pos.x - cameraPos.x, pos.y - cameraPos.y, scale);
    }

    /**
     * All four of sX, sY, sW and sH at -1 means the whole bitmap drawn through its own sprite. Any
     * other values draw that source rectangle through sharedSprite. A null canvas draws nothing;
     * with debugging on it records a DebugDrawable instead.
     */
    public static void drawTextureRegion(e_2 canvas, Bitmap bitmap, float dX, float dY, float sX, float sY, float sW, float sH, int red, int green, int blue, int alpha, float cX, float cY, float angle, float scaleX, float scaleY) {
        // An enabled shader takes over the whole draw, so tint, source rectangle and origin are
        // not applied.
        RIShader shader = r.c;
        if (shader != null && shader.isEnabled()) {
            r.c.draw(canvas, bitmap, dX, dY, angle, scaleX, scaleY, red, green, blue, alpha);
            return;
        }

        // The caller's angle sign is the opposite of the sprite's, which is why drawLineSimple
        // pre-negates its angle.
        angle = -angle;
        // tintColor is one shared static instance, rewritten on every call. Channels are scaled
        // from 0..255 to 0..1, so 128 becomes about 0.502.
        tintColor.a = red / 255f;
        tintColor.b = green / 255f;
        tintColor.c = blue / 255f;
        tintColor.d = alpha / 255f;

        if (sX == -1 && sY == -1 && sW == -1 && sH == -1) {
            bitmap.sprite.B(tintColor);
            bitmap.sprite.E(dX, dY);

            // Setters run only when the stored value differs from the request.
            if (bitmap.sprite.t() != cX || bitmap.sprite.u() != cY) {
                bitmap.sprite.D(cX, cY);
            }
            if (bitmap.sprite.v() != angle)
                bitmap.sprite.F(angle);
            // The stored scale already includes scaleFactor, so any scaleFactor other than 1
            // forces the update. With scaleFactor 2 and scale 1, G receives 2, 2.
            if (bitmap.sprite.w() != scaleX || bitmap.sprite.x() != scaleY || bitmap.scaleFactor != 1) {
                bitmap.sprite.G(scaleX * bitmap.scaleFactor, scaleY * bitmap.scaleFactor);
            }
            if (canvas == null) {
                if (Debug.debugEnabled) {
                    DebugDrawable peak = new DebugDrawable(bitmap.sprite.f(), bitmap.sprite.y());
                    DebugScreenDisplay.debugDrawables.add(peak);
                }

            } else {

                bitmap.sprite.r(canvas);
            }

            // showBoundingBoxes is turned off while the outline and label are drawn, so those
            // nested draws add no outlines of their own. It is switched back on afterwards. The
            // pixel and font bitmaps are excluded, so lines and text are never outlined.
            if (showBoundingBoxes && canvas != null) {
                if (!bitmap.path.contains("pixel.png") && !bitmap.path.contains("font")) {
                    showBoundingBoxes = false;
                    float[] v = bitmap.sprite.y();
                    if (sX != -1 || sY != -1 || sW != -1 || sH != -1) {
                        v = sharedSprite.y();
                    }
                    // Keeps the outline near one screen pixel wide. Zoom 0.5 gives 2, and zoom 4
                    // rounds 0.25 down to 0.
                    int cameraScaleLineOffset = (int) Math.round((1 / GameManager.camera.getZoom()));
                    drawPolygonLines(canvas, new float[]{v[0], v[1], v[5], v[6], v[10], v[11], v[15], v[16]}, cameraScaleLineOffset, 4, 226, 70, 226, 255, 0, 0);
                    if (bitmap.path != null) {
                        drawStringColoredScaled(canvas, debugLabelIndex++ + ": " + bitmap.path, dX, dY, 0, 0, 255, 255, 0.5f);
                    }
                    showBoundingBoxes = true;
                }
            }

            // A 100 x 50 bitmap at scale 2, 1 adds 10000 to pixelFillTotal and 5000 to
            // textureFillTotal.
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
            // The bitmap's flip state is saved, cleared while sharedSprite is set up from it, then
            // restored. The bitmap's own sprite therefore ends unchanged.
            boolean flipX = bitmap.sprite.k();
            boolean flipY = bitmap.sprite.l();
            bitmap.sprite.C(false, false);
            sharedSprite.q(bitmap.texture);
            // sX and sY are relative to the bitmap's own region inside its texture, not to the
            // texture origin.
            sharedSprite.n((int) (sX + bitmap.sprite.d()), (int) (sY + bitmap.sprite.e()), (int) sW, (int) sH);
            sharedSprite.H(Math.abs(sW), Math.abs(sH));
            sharedSprite.a(false, true);
            bitmap.sprite.C(flipX, flipY);
            sharedSprite.B(tintColor);
            sharedSprite.E(dX, dY);

            if (sharedSprite.t() != cX || sharedSprite.u() != cY) {
                sharedSprite.D(cX, cY);
            }
            if (sharedSprite.v() != angle)
                sharedSprite.F(angle);
            if (sharedSprite.w() != scaleX || sharedSprite.x() != scaleY || bitmap.scaleFactor != 1) {
                sharedSprite.G(scaleX * bitmap.scaleFactor, scaleY * bitmap.scaleFactor);
            }
            if (canvas == null) {
                if (Debug.debugEnabled) {
                    DebugDrawable peak = new DebugDrawable(sharedSprite.f(), sharedSprite.y());
                    DebugScreenDisplay.debugDrawables.add(peak);

                }

            } else {

                sharedSprite.r(canvas);
            }


        }
    }

    public static void drawBitmapSimple(e_2 canvas, Bitmap bitmap, int x, int y, int r, int g, int b, int a) {
        drawTextureRegion(canvas, bitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapRotated(e_2 canvas, Bitmap bitmap, float x, float y, float x2, float y2, float angle, float scaleX, float scaleY) {
        drawTextureRegion(canvas, bitmap, (int) (x), (int) (y), -1, -1, -1, -1, 255, 255, 255, 255, x2, y2, angle, scaleX, scaleY);
    }

    /**
     * alphaPercent is cast to int and used directly as the 0..255 alpha.
     */
    public static void drawBitmapRotatedAlpha(e_2 canvas, Bitmap bitmap, float x, float y, float x2, float y2, float angle, float scaleX, float scaleY, float alphaPercent) {
        drawTextureRegion(canvas, bitmap, (int) (x), (int) (y), -1, -1, -1, -1, 255, 255, 255, (int) alphaPercent, x2, y2, angle, scaleX, scaleY);
    }


    public static void updateDefaultAtlasEntry(String key, k pixmap) {
        updateAtlas(atlases.get(Packing.DEFAULT), key, pixmap);
    }

    public static int getFontSize() {
        return gameFont.getFontSize();
    }

    public static void setShowBounds(boolean show) {
        showBoundingBoxes = show;
    }

    /**
     * Everything under "maps/" is runtime-packed. On low-end devices, customer images under
     * "Images/GameObjects/Customers/" are runtime-packed too.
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
     * Loads every file under path into a fresh runtimePacker, replacing any earlier one; on
     * low-end devices it also loads the customer skeleton folders. It then packs them, builds the
     * textures and blocks until all of that is done.
     */
    public static void packAtlasFromDirectory(String path) {
        if (AssetsBundleManager.shouldSkip(path)) {
            return;
        }
        final long[] LoadTime = {0, 0};
        long st0 = System.currentTimeMillis();
        final ArrayList<e.b.a.t.a_2> files = new ArrayList<e.b.a.t.a_2>();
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
        final k[] pixmapArray = new k[files.size()];
        // Work is split into four slices, and the last worker also takes the remainder. With 10
        // files, ratio is 2 and the workers cover 0-1, 2-3, 4-5 and 6-9. With fewer than 4 files,
        // ratio is 0 and the last worker loads them all.
        final int ratio = files.size() / 4;
        final boolean[] finished = {false, false, false, false, false};
        for (int i = 0; i < 4; i++) {
            final int a = i;
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    for (int j = (a) * ratio; j < ((a + 1 >= 4) ? files.size() : a * ratio + ratio); j++) {
                        long load = System.currentTimeMillis();
                        pixmapArray[j] = new k(files.get(j));
                        LoadTime[0] += (System.currentTimeMillis() - load);
                    }
                    finished[a] = true;
                }
            });
        }

        singleWorker.submit(new Runnable() {
            @Override
            public void run() {
                // Files are consumed in order, waiting on each slot until a worker fills it.
                // Packing order therefore does not depend on which worker finishes first.
                for (int j = 0; j < files.size(); j++) {
                    long st1 = System.currentTimeMillis();
                    while (pixmapArray[j] == null) {
                        PlatformService.sleep(2);  //Waiting for Pixmap to load
                    }
                    String sp = files.get(j).q();
                    // The skeleton name is the parent folder minus "_skeleton", so
                    // ".../hero_skeleton/body.png" gives "hero". Paths need at least one folder.
                    String skeletonName = sp.split("/")[sp.split("/").length - 2].replace("_skeleton", "");
                    float skeletonResScale = LowEndDeviceConfigManager.getResolutionScale(sp);
                    if(sp.contains("coinSprites"))
                        skeletonResScale = 1;
                    if (!LowEndDeviceConfigManager.isSkeletonUnloaded(skeletonName)) { // if not unloaded skeleton
                        // Region names are stored with "assets_bundles_extracted/" removed, and
                        // lookups must use the same form.
                        runtimePacker.addPixmap(files.get(j).q().replace("assets_bundles_extracted/",""), pixmapArray[j], skeletonResScale);
                    }
                    // Each pixmap is disposed and its slot cleared right after use. This also
                    // happens when the skeleton is unloaded and the pixmap was never added.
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

        // finished[0] is reused as the flag for the final pack, which runs through i.a.r.
        finished[0] = false;
        i.a.r(new Runnable() {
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
     * The path is normalised first: "/ui/pack.png" and "ui/pack" both become "ui/pack.atlas". A
     * path that is already loaded, skipped by AssetsBundleManager or rejected by LoadResources is
     * ignored.
     */
    public static void loadAtlasPackage(String path) {
        if (atlasPackages == null) {
            atlasPackages = new DictionaryKeyValue<String, h>();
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
            // Each waiting thread gets its own flag keyed by thread id, so several threads can
            // load packages at once.
            threadDoneFlags.put(threadId, false);
            final String a = path;
            i.a.r(new Runnable() {

                public void run() {

                    e.b.a.t.a_2 file = AssetsBundleManager.getFileHandle(a);
                    atlasPackages.put(a, new h(file));
                    atlasLoaded = true;
                    threadDoneFlags.put(threadId, true);


                }

            });
            while (threadDoneFlags.get(threadId).booleanValue() == false) {
                PlatformService.sleep(1);
            }
            threadDoneFlags.remove(threadId);
        } else {
            atlasPackages.put(path, new h(AssetsBundleManager.getFileHandle(path)));
        }

        // Registered for disposal only on a fresh load, since the early returns above skip this
        // line.
        ListsToDisposeLists.addAtlas(atlasPackages.get(path));
    }

    /**
     * Uses the same normalisation as loadAtlasPackage, so either form of a name finds the package.
     * Failures while disposing are printed, not thrown.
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
     * Iterates over a snapshot of the keys, so entries can be removed inside the loop. Afterwards
     * atlasPackages is null, and findAtlasRegion returns null until loadAtlasPackage or
     * initStatics creates the map again.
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
     * Returns null when AssetsBundleManager skips the path. The result also lands in the static
     * lastLoadedAtlas, which is cleared at the start of each call.
     */
    public static h loadAtlas(final String a) {
        lastLoadedAtlas = null;

        if (AssetsBundleManager.shouldSkip(a)) {
            return null;
        }

        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            final long threadId = Thread.currentThread().getId();
            threadDoneFlags.put(threadId, false);
            i.a.r(new Runnable() {

                public void run() {
                    lastLoadedAtlas = new h(AssetsBundleManager.getFileHandle(a));
                    atlasLoaded = true;
                    threadDoneFlags.put(threadId, true);

                }

            });
            while (threadDoneFlags.get(threadId) == false) {
                PlatformService.sleep(1);
            }
            threadDoneFlags.remove(threadId);
        } else {
            lastLoadedAtlas = new h(AssetsBundleManager.getFileHandle(a));
        }

        ListsToDisposeLists.addAtlas(lastLoadedAtlas);

        return lastLoadedAtlas;
    }

    public static h lastLoadedAtlas;

    /**
     * If a region named after the atlas file (without ".atlas") already exists elsewhere, every
     * region of the loaded atlas moves onto that parent's texture at the parent's offset. A parent
     * at (512, 256) and a child at (10, 20) give (522, 276).
     */
    public static h loadTextureAtlas(String path) {
        String dirPath = path;
        if (path.contains("//")) {
            dirPath = path.replace("//", "/");
        }
        Debug.log("loadTextuerAtlas: " + path);
        h atlas = loadAtlas(dirPath);
        // hasAtlasRegion may set useRuntimePacker, and the findAtlasRegion call below consumes it,
        // so keep the two calls adjacent.
        if (hasAtlasRegion(dirPath.replace(".atlas", ""))) {
            // Shift the package's regions into the packed parent region
            h.a_2 parent = findAtlasRegion(dirPath.replace(".atlas", ""));
            a_2<h.a_2> regions = atlas.q();

            for (int i = 0; i < regions.b; i++) {
                h.a_2 child = regions.get(i);
                int x = parent.d() + child.d();
                int y = parent.e() + child.e();

                int width = child.c();
                int height = child.b();
                child.q(parent.f());
                child.n(x, y, width, height);
            }
        }
        return atlas;
    }

    /**
     * Checks the runtime packer first, then each package. A hit in the packer sets
     * useRuntimePacker, so the next findAtlasRegion also returns from the packer.
     */
    public static boolean hasAtlasRegion(String name) {

        name = name.replace('\\', '/');


        // Clears a leftover useRuntimePacker when there is no packer, so findAtlasRegion will not
        // look in a null packer.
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
            // The package key's folder is stripped from the name: key "ui/pack.atlas" turns
            // "ui/buttons/ok" into "buttons/ok".
            String n = name.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");

            h atlas = atlasPackages.get(((String) keys[i]));

            if (atlas.n(n) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first match in key order. Returns null whenever atlasPackages is null, even if
     * the runtime packer holds the name.
     */
    public static h.a_2 findAtlasRegion(String name) {

        if (atlasPackages == null) {
            return null;
        }


        // replace back slashes
        name = name.replace('\\', '/').replace(".png", "");

        // The flag set by hasAtlasRegion is consumed once here and reset.
        if (useRuntimePacker) {
            useRuntimePacker = false;
            Debug.logWarning("useRuntimePacker: " + name);
            return runtimePacker.findRegion(name);
        }

        Object[] keys = atlasPackages.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            h atlas = atlasPackages.get(((String) keys[i]));
            String n = name.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
            if (atlas.n(n) != null) {
                Debug.logTagged("***Found in package: Bitmap: " + name + ", Package:" + keys[i], (short) 64);
                return atlas.n(n);
            }
        }

        return null;
    }

    public void setMinMagFilter(final int minfilterParam, final int magfilterParam) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;

            i.a.r(new Runnable() {

                public void run() {
                    texture.G(getFilter(Bitmap.this, minfilterParam), getFilter(Bitmap.this, magfilterParam));

                    asyncDone = true;

                }

            });
            while (!(asyncDone)) {
                PlatformService.sleep(1);
            }

        } else {
            texture.G(getTextureFilter(minfilterParam), getTextureFilter(magfilterParam));
        }

    }

    /**
     * A value of 1 picks the nearest variant. Anything else, including the constructor's 2, picks
     * Linear or MipMapLinearNearest. useMipMaps switches to the mipmap filters.
     */
    public final m.a_2 getTextureFilter(int v) {

        if (useMipMaps)

            return (v == 1) ? m.a_2.MipMapNearestNearest : m.a_2.MipMapLinearNearest;
        else
            return v == 1 ? m.a_2.Nearest : m.a_2.Linear;

    }

    /**
     * Truncates the sprite size to int.
     */
    public int getHeight() {
        return (int) sprite.s();
    }

    public int getWidth() {
        return (int) sprite.z();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * Atlas-backed bitmaps are skipped, since their texture came from an atlas region, and repeat
     * calls do nothing. Off the main thread this waits until disposed is set, which also happens
     * when disposing throws.
     */
    public void dispose() {
        if (fromAtlas) {
            return;
        }
        if (disposed) {
            return;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {


            i.a.r(new Runnable() {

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
            while (!(disposed)) {
                PlatformService.sleep(1);
            }
        } else {
            Debug.log("Disposing: " + path + " packing: " + packing);
            try {
                // Set first, so a throwing dispose still leaves the bitmap marked disposed.
                disposed = true;
                if (texture != null)
                    texture.dispose();
            } catch (GdxRuntimeException ex) {
                Debug.log("Already disposed");
            }
        }
    }

    /**
     * Resolves the path through texturePathMap, then tries in order: an atlas package region, the
     * runtime packer, and finally a standalone texture with Linear filters and ClampToEdge wrap.
     */
    public Bitmap(String path) {
        ListsToDisposeLists.addBitmap(this);
        String mappedPath = path.substring(0);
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
        boolean packed = isRuntimePacked(path) && !disableRuntimePacker && !path.endsWith(".tex");
        // Also clears any true left by an earlier hasAtlasRegion, so findAtlasRegion below
        // searches the packages.
        useRuntimePacker = packed;
        h.a_2 region;
        boolean foundInAtlas;
        // Such bitmaps are marked fromAtlas, so dispose() leaves the shared texture alone.
        if (sprite == null && !packed && (region = findAtlasRegion(path)) != null) {
            texture = (sprite = new f_2(region)).f();
            fromAtlas = true;
            foundInAtlas = true;
        } else {
            foundInAtlas = false;
        }
        if (!foundInAtlas) {
            if (AssetsBundleManager.shouldSkip(path)) {
                // A skipped path returns here with sprite and texture null, and with instanceId
                // and packing not assigned.
                return;
            }
            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                if (useRuntimePacker) {
                    // drawTextureRegion multiplies scales by scaleFactor, so a resolution scale of
                    // 0.5 gives 2 here.
                    scaleFactor = 1.0f / LowEndDeviceConfigManager.getResolutionScale(path);
                    h.a_2 packedRegion = runtimePacker.findRegion(path);
                    if (packedRegion != null) {
                        texture = (sprite = new f_2(packedRegion)).f();
                    }
                    // Reset so the flag does not carry into the next findAtlasRegion.
                    useRuntimePacker = false;
                } else {
                    asyncDone = false;
                    final String filePath = path;
                    // Textures must be created on the render thread
                    i.a.r(new Runnable() {

                        public void run() {
                            try {
                                e.b.a.t.a_2 file = AssetsBundleManager.getFileHandle(filePath);
                                texture = new m(file);
                                sprite = new f_2(texture, 0, 0, texture.S(), texture.P());
                                setMinMagFilter(2, 2);
                                setWrap(2, 2);
                                asyncDone = true;
                            } catch (Exception ex) {
                                // The flag is set on failure too, so the waiting loop ends.
                                // Texture and sprite then keep their previous values.
                                asyncDone = true;
                            }
                        }

                    });
                    while (!asyncDone) {
                        PlatformService.sleep(1);
                    }
                }
            } else if (useRuntimePacker) {
                scaleFactor = 1.0f / LowEndDeviceConfigManager.getResolutionScale(path);
                h.a_2 packedRegion = runtimePacker.findRegion(path);
                if (packedRegion != null) {
                    texture = (sprite = new f_2(packedRegion)).f();
                }
                useRuntimePacker = false;
            } else {
                m texture2d = new m(AssetsBundleManager.getFileHandle(path));
                texture = texture2d;
                sprite = new f_2(texture2d, 0, 0, texture2d.S(), texture.P());
                setMinMagFilter(2, 2);
                setWrap(2, 2);
            }
        }
        // Every path that gets here needs sprite set by one of the branches above.
        sprite.a(false, true);
        instanceId = Bitmap.instanceCount++;
        packing = currentPacking;
    }

    /**
     * Throws on null. path and packing stay unset.
     */
    public Bitmap(m texture2d) throws Exception {
        ListsToDisposeLists.addBitmap(this);
        if (texture2d == null) {
            throw new Exception("texture2d null");
        }
        this.texture = texture2d;
        sprite = new f_2(texture2d, 0, 0, texture2d.S(), texture2d.P());
        sprite.a(false, true);
        instanceId = instanceCount++;

    }

    public static boolean passThrough(boolean b) {
        return b;
    }

    /**
     * Frame offsets scale with the sprite, and the camera position is subtracted.
     */
    public static void drawFrame(e_2 canvas, SpriteFrame frame, float x, float y, float cX, float cY, float angle, float scaleX, float scaleY, Point camera2DPosition) {
        drawTextureRegion(canvas, frame.bitmap, (int) (x + frame.offsetX * scaleX - camera2DPosition.x), (int) (y + frame.offsetY * scaleY - camera2DPosition.y), -1, -1, -1, -1, 255, 255, 255, 255, cX, cY, angle, scaleX, scaleY);
    }

    /**
     * Rotates the frame offset by angle before adding it. With cos 0 and sin 1, offset (10, 0) at
     * scale 1 moves x by 0 and y by -10.
     */
    public static void drawFrameRotated(e_2 canvas, SpriteFrame frame, float x, float y, float cX, float cY, float scaleX, float scaleY, float angle, int r, int g, int b, int a) {

        drawTextureRegion(canvas, frame.bitmap, (int) (x + frame.offsetX * scaleX * Utility.cos(angle) + frame.offsetY * scaleY * Utility.sin(angle)), (int) (y - frame.offsetX * scaleX * Utility.sin(angle) + frame.offsetY * scaleY * Utility.cos(angle)), -1, -1, -1, -1, r, g, b, a, cX, cY, angle, scaleX, scaleY);

    }

    /**
     * Uses the same placement as drawFrameRotated.
     */
    public static void drawFrameRotatedScaled(e_2 canvas, SpriteFrame frame, float x, float y, float cX, float cY, float scaleX, float scaleY, float angle, int r, int g, int b, int a) {

        drawTextureRegion(canvas, frame.bitmap, (int) (x + frame.offsetX * scaleX * Utility.cos(angle) + frame.offsetY * scaleY * Utility.sin(angle)), (int) (y - frame.offsetX * scaleX * Utility.sin(angle) + frame.offsetY * scaleY * Utility.cos(angle)), -1, -1, -1, -1, r, g, b, a, cX, cY, angle, scaleX, scaleY);
    }


    public static void clearColorBuffer() {
        i.g.K(16384); // GL_COLOR_BUFFER_BIT
    }

    /**
     * Channels go from 0..255 to 0..1.
     */
    public static void setGlColor(ColorRGBA c) {
        i.g.c(c.red / 255f, c.green / 255f, c.blue / 255f, c.alpha / 255f);
    }


    /**
     * These are the keys of atlases. createAtlases fills only HUD and DEFAULT, so NONE never has
     * an atlas.
     */
    public static enum Packing {
        NONE,
        HUD,
        DEFAULT;

        Packing() {

        }

    }

    public static void nameAtlas(PixmapAtlas atlas, String name) {
        if (atlas == null) {
            return;
        }
        atlas.setName(name);
    }

    /**
     * Appends " DEFAULT_ATLAS" to name. A missing atlas is ignored by nameAtlas.
     */
    public static void nameDefaultAtlas(String name) {
        nameAtlas(atlases.get(Packing.DEFAULT), name + " DEFAULT_ATLAS");
    }

    public static void nameDefaultAtlases() {
        nameAtlas(atlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        nameAtlas(atlases.get(Packing.HUD), "HUD_ATLAS");

    }

    public static void drawColoredMarker(e_2 canvas, float f, float f1, Point camera2DPosition, ColorRGBA color) {
        drawFilledRect(canvas, (int) f - camera2DPosition.x, (int) f1 - camera2DPosition.y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawMarkerAt(e_2 canvas, float f, float f1, Point camera2DPosition) {
        drawMarker(canvas, f - camera2DPosition.x, f1 - camera2DPosition.y);
    }

    public static void drawMarkerDiff(e_2 canvas, Point start, Point end) {
        drawMarker(canvas, start.x - end.x, start.y - end.y);
    }

    public static void drawMarkerAtOrigin(e_2 canvas, Point cameraPosition) {
        drawMarker(canvas, cameraPosition.x, cameraPosition.y);

    }

    /**
     * The outline is the axis-aligned min/max of the raw vertex x and y, plus (x, y); angle,
     * origin and scale are not applied to it. Vertex x values of 0, 32 and -32 give a box 64 wide.
     */
    public static void drawMeshWithOutline(e_2 canvas, float[] vertices, float x, float y, float angle, float cX, float cY, float scale, short[] indices, Bitmap bitmap, int r, int g, int b, int a) {

        gameGdx.renderer.drawMesh(canvas, vertices, x, y, angle, cX, cY, scale, indices, bitmap, r, g, b, a);

        if (showBoundingBoxes) {
            if (!bitmap.path.contains("pixel.png")) {
                showBoundingBoxes = false;
                int cameraScaleLineOffset = Math.round((1 / GameManager.camera.getZoom()));

                // Vertices are x, y, color, u, v
                float minX = vertices[0];
                float maxX = vertices[0];

                // Starts at the second vertex, because the first one seeded min and max.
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
     * Draws the same outline as drawMeshWithOutline; scaleX and scaleY go only to the renderer.
     */
    public static void drawMeshWithOutlineScaled(e_2 canvas, float[] vertices, float x, float y, float angle, float cX, float cY, float scale, short[] indices, Bitmap bitmap, int r, int g, int b, int a, float scaleX, float scaleY) {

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
     * The sub-bitmap shares the parent's texture and keeps fromAtlas false, so disposing either
     * one disposes the texture the other draws from. i and i1 are offsets inside the parent
     * region, and y starts from the region's y minus the bitmap height: region y 100, height 64
     * and i1 10 give 46.
     */
    public static Bitmap createSubBitmap(Bitmap bitmap, int i, int i1, int width, int height) {
        Bitmap subBitmap = new Bitmap();
        subBitmap.path = bitmap.path;
        subBitmap.texture = bitmap.texture;
        subBitmap.sprite = new f_2(subBitmap.texture, bitmap.sprite.d() + i, bitmap.sprite.e() - bitmap.getHeight() + i1, width, height);
        subBitmap.sprite.a(false, true);
        subBitmap.packing = bitmap.packing;

        return subBitmap;
    }

    public static f_2 sharedSprite;

    /**
     * The maps must exist before the Bitmap constructors below, which read texturePathMap and
     * atlasPackages. An IOException ends the block early, leaving every later assignment in it,
     * such as sharedSprite, unset.
     */
    public static void initStatics() {
        threadDoneFlags = new DictionaryKeyValueConcurrent<Long, Boolean>();
        // Ids restart from 0 on every call.
        instanceCount = 0;
        tintColor = new b(b.e_4);
        texturePathMap = new DictionaryKeyValue<String, String>();
        maxTextureSize = PlatformService.getMaxTextureSize();

        setPacking(Packing.NONE);
        atlases = new DictionaryKeyValue<Packing, PixmapAtlas>();
        atlasPackages = new DictionaryKeyValue<String, h>();

        try {
            // Every filled rectangle, line and outline is drawn with pixelBitmap.
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            gameFont = new GameFont("/donotdelete/font");
            selectionCornerBitmap = new Bitmap("selectionCorner.png");
            gameGdx = GameGDX.instance;
            sharedSprite = new f_2();
            showBoundingBoxes = false;
        } catch (IOException ex) {
            Debug.logException("Bitmap->static initializer", ex);
        }
    }

}
