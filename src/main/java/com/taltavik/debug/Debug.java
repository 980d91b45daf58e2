package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * Game logger and debug switches. Messages go to the libGDX log (logcat on Android, the
 * console on the desktop). A message with a category is printed only when its bit is set in
 * debugFlags. The many "debug on" flags the code reads are set together by setEnabled and
 * restoreDebugMode. The single instance receives all input and paints debug toasts and the
 * DebugScreenDisplay values over the game.
 */
public class Debug {

    public static final String TAG = "Game";
    /** Storage key of the persisted debug switch. */
    public static final String DEBUG_MODE_KEY = "debugMode";

    public static boolean loggingEnabled = true;
    /** Bit mask of the message categories (the short argument) that are printed. */
    public static int debugFlags = 0xFFFF;

    // Debug tools on (desktop development); every name the code reads.
    public static boolean enabled;
    public static boolean debugEnabled;
    public static boolean isEnabled;
    public static boolean isDebugEnabled;
    public static boolean debug;
    public static boolean debugMode;

    // Single-purpose overlays and cheats.
    public static boolean showDebugLines;
    public static boolean showDebugInfo;
    public static boolean showDebugText;
    public static boolean showDebug;
    public static boolean showBounds;
    public static boolean showEntityInfo;
    public static boolean showGrid;
    public static boolean showObjectNames;
    public static boolean showOwners;
    public static boolean showPath;
    public static boolean showPlayerInfo;
    public static boolean drawDebugShapes;
    public static boolean drawSemiTransparent;
    public static boolean hideObjects;
    public static boolean highDamage;
    public static boolean debugDamageBoost;

    public static Debug instance;
    public final ArrayList<ToastMessage> toasts = new ArrayList<ToastMessage>();
    public int lastKeyCode;
    public int pointerX, pointerY;
    public boolean pointerDown;

    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }
        return instance;
    }

    // ---------------------------------------------------------------- switches

    /**
     * Turns the debug tools on or off (all aliases of the switch at once).
     */
    public static void setEnabled(boolean on) {
        enabled = on;
        debugEnabled = on;
        isEnabled = on;
        isDebugEnabled = on;
        debug = on;
        debugMode = on;
    }

    /**
     * Restores the debug switch stored by the last session (development builds).
     */
    public static void restoreDebugMode() {
        try {
            setEnabled("true".equals(Storage.getValue(DEBUG_MODE_KEY, "" + enabled)));
        } catch (Throwable t) {
            logException("restoreDebugMode", t);
        }
    }

    /**
     * Stores the debug switch so restoreDebugMode brings it back.
     */
    public static void saveDebugMode() {
        try {
            Storage.setValue(DEBUG_MODE_KEY, "" + enabled);
        } catch (Throwable t) {
            logException("saveDebugMode", t);
        }
    }

    // ---------------------------------------------------------------- logging

    public static void print(String message) {
        if (!loggingEnabled) {
            return;
        }
        if (Gdx.app != null) {
            Gdx.app.log(TAG, String.valueOf(message));
        } else {
            System.out.println(TAG + ": " + message);
        }
    }

    /**
     * Printed only when the category bit is set in debugFlags.
     */
    public static void print(String message, short category) {
        if ((debugFlags & category) != 0) {
            print(message);
        }
    }

    public static void log(String message) { print(message); }

    public static void log(String message, short category) { print(message, category); }

    public static void logTagged(String message, short category) { print(message, category); }

    public static void logWithLevel(String message, short category) { print(message, category); }

    /**
     * Verbose messages are printed only with the debug tools on.
     */
    public static void v(String message) {
        if (enabled || debugMode) {
            print(message);
        }
    }

    public static void verbose(String message) { v(message); }

    public static void logVerbose(String message) { v(message); }

    public static void logWarning(String message) {
        if (!loggingEnabled) {
            return;
        }
        if (Gdx.app != null) {
            Gdx.app.error(TAG, "WARNING: " + message);
        } else {
            System.err.println(TAG + ": WARNING: " + message);
        }
    }

    public static void logWarning(String message, short category) {
        if ((debugFlags & category) != 0) {
            logWarning(message);
        }
    }

    public static void logException(String message, Throwable throwable) {
        if (Gdx.app != null) {
            Gdx.app.error(TAG, message, throwable);
        } else {
            System.err.println(TAG + ": " + message);
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- frame hooks

    /**
     * Once per game update: drops expired toasts.
     */
    public static void update() {
        if (instance == null) {
            return;
        }
        synchronized (instance.toasts) {
            long now = System.currentTimeMillis();
            for (int i = instance.toasts.size() - 1; i >= 0; i--) {
                ToastMessage toast = instance.toasts.get(i);
                if (now - toast.startTime > toast.duration) {
                    instance.toasts.remove(i);
                }
            }
        }
    }

    /**
     * World pass: draws what Bitmap recorded as DebugDrawables for this frame (draws made without
     * a canvas), then forgets them.
     */
    public static void paint(PolygonSpriteBatch batch) {
        ArrayList<DebugDrawable> drawables = DebugScreenDisplay.debugDrawables;
        if (drawables == null || drawables.size() == 0) {
            return;
        }
        synchronized (drawables) {
            for (int i = 0; i < drawables.size(); i++) {
                drawables.get(i).draw(batch);
            }
            drawables.clear();
        }
    }

    public static void addToast(ToastMessage toast) {
        Debug debug = getInstance();
        synchronized (debug.toasts) {
            debug.toasts.add(toast);
        }
    }

    /**
     * HUD pass: toasts stacked from the bottom, then the on-screen debug values.
     */
    public void paintGUI(PolygonSpriteBatch batch) {
        synchronized (toasts) {
            int index = 0;
            for (int i = toasts.size() - 1; i >= 0; i--) {
                if (toasts.get(i).drawAndCheckExpired(batch, index)) {
                    toasts.remove(i);
                } else {
                    index++;
                }
            }
        }
        if (DebugScreenDisplay.visible) {
            DebugScreenDisplay.paint(batch);
        }
    }

    // ---------------------------------------------------------------- input

    /**
     * F1 (also sent for the back key) shows or hides the on-screen debug values while the debug
     * tools are on; F12 (desktop development builds) switches the debug tools and stores the switch.
     */
    public void keyPressed(int keyCode, int action) {
        lastKeyCode = keyCode;
        if (keyCode == Input.Keys.F12 && !com.taltavik.platform.PlatformService.isMobile() && !com.taltavik.newgameproject.Game.isReleaseBuild) {
            setEnabled(!enabled);
            saveDebugMode();
            addToast(new ToastMessage("Debug " + (enabled ? "ON" : "OFF"), 1500));
            return;
        }
        if (!enabled) {
            return;
        }
        if (keyCode == Input.Keys.F1) {
            DebugScreenDisplay.visible = !DebugScreenDisplay.visible;
            DebugScreenDisplay.enabled = DebugScreenDisplay.visible;
        }
    }

    public void keyReleased(int keyCode, int action) {
        if (lastKeyCode == keyCode) {
            lastKeyCode = -1;
        }
    }

    public void pointerPressed(int pointerId, int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    public void pointerDragged(int pointerId, int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public void pointerReleased(int pointerId, int x, int y) {
        pointerDown = false;
        pointerX = x;
        pointerY = y;
    }

    public void handleSwipe(int down, int horizontal) {
        if (enabled) {
            v("swipe down=" + down + " horizontal=" + horizontal);
        }
    }

    public void onUserInput(int keyCode, String text) {
        if (enabled) {
            v("user input " + keyCode + ": " + text);
        }
    }

    public void onUserSelection(int selectionId, int selectionStatus) {
        if (enabled) {
            v("user selection " + selectionId + ": " + selectionStatus);
        }
    }
}
