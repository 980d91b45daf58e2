package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * On-screen debug values: named values set every frame (frame times, render calls, fill rate),
 * free debug texts, short timed messages and per-frame entity counters, drawn as a column of
 * text lines at the top left of the HUD while visible.
 */
public class DebugScreenDisplay {

    /** Values are collected (GameManager sets the render counters only then). */
    public static boolean enabled;
    /** Values are drawn. */
    public static boolean visible;
    /** Bitmap adds the drawn pixel and texture areas to GameGDX's fill totals. */
    public static boolean trackFillRate;

    public static int stepDrawCount;
    public static int stepUpdateCount;
    public static int updatedEntityCount;
    public static int drawnEntityCount;

    /** Draws Bitmap made without a canvas; Debug.paint draws and clears them. */
    public static final ArrayList<DebugDrawable> debugDrawables = new ArrayList<DebugDrawable>();

    public static final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    public static final LinkedHashMap<String, String> debugTexts = new LinkedHashMap<String, String>();

    public static String message;
    public static long messageEndTime;

    public static void setValue(String name, Object value) {
        synchronized (values) {
            values.put(name, String.valueOf(value));
        }
    }

    public static void addValue(String name, Object value) {
        setValue(name, value);
    }

    public static void addText(String name, Object value) {
        setValue(name, value);
    }

    public static void addDebugText(String name, Object value) {
        synchronized (debugTexts) {
            debugTexts.put(name, String.valueOf(value));
        }
    }

    public static void removeDebugText(String name) {
        synchronized (debugTexts) {
            debugTexts.remove(name);
        }
    }

    /**
     * A message shown for the given milliseconds.
     */
    public static void showDebugMessage(String text, int durationMillis) {
        message = text;
        messageEndTime = System.currentTimeMillis() + durationMillis;
    }

    public static void showWaveInfo(Wave wave, int enemiesAlive) {
        setValue("wave " + wave.waveIndex, "spawned " + wave.spawnedCount + "/" + wave.totalEntities + " alive " + enemiesAlive);
    }

    public static void addUpdatedEntity(Object entity) {
        setValue("updated entities", updatedEntityCount);
    }

    public static void addDrawnEntity(Object entity) {
        drawnEntityCount++;
        setValue("drawn entities", drawnEntityCount);
    }

    public static void clear() {
        synchronized (values) {
            values.clear();
        }
        synchronized (debugTexts) {
            debugTexts.clear();
        }
        message = null;
    }

    /**
     * Draws every value, then the debug texts and the current message, one line each; the
     * per-frame entity counters start again.
     */
    public static void paint(PolygonSpriteBatch batch) {
        float lineHeight = Bitmap.getStringHeight() + 4;
        float x = 10;
        float y = 10;
        synchronized (values) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                Bitmap.drawStringColored(batch, entry.getKey() + ": " + entry.getValue(), x, y, 255, 255, 0, 255);
                y += lineHeight;
            }
        }
        synchronized (debugTexts) {
            for (Map.Entry<String, String> entry : debugTexts.entrySet()) {
                Bitmap.drawStringColored(batch, entry.getKey() + " " + entry.getValue(), x, y, 0, 255, 255, 255);
                y += lineHeight;
            }
        }
        if (message != null) {
            if (System.currentTimeMillis() < messageEndTime) {
                Bitmap.drawStringColored(batch, message, GameManager.viewWidth / 2f - Bitmap.getStringWidth(message) / 2f, GameManager.viewHeight / 2f, 255, 255, 255, 255);
            } else {
                message = null;
            }
        }
        updatedEntityCount = 0;
        drawnEntityCount = 0;
    }
}
