package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.Input;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The map's cinematics by name. PolygonMap registers them while loading and runs update() every
 * frame; switches start them through GlobalObject. In debug builds a tap or the Escape key skips
 * the running cinematics.
 */
public final class CinematicManager {

    private static final DictionaryKeyValue<String, Cinematic> cinematics = new DictionaryKeyValue<>();
    private static final ArrayList<Cinematic> running = new ArrayList<>();

    private CinematicManager() {
    }

    public static void add(Cinematic cinematic) {
        cinematics.put(cinematic.name, cinematic);
    }

    public static Cinematic get(String name) {
        return cinematics.get(name);
    }

    public static void start(String name) {
        Cinematic cinematic = cinematics.get(name);
        if (cinematic == null) {
            Debug.log("No cinematic named " + name);
            return;
        }
        cinematic.activate();
        if (cinematic.isActive && !running.contains(cinematic)) {
            running.add(cinematic);
        }
    }

    public static void stop(String name) {
        Cinematic cinematic = cinematics.get(name);
        if (cinematic != null) {
            cinematic.deactivate();
            running.remove(cinematic);
        }
    }

    public static boolean isRunning() {
        return running.size() > 0;
    }

    public static void update() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Cinematic cinematic = running.get(i);
            cinematic.update();
            if (!cinematic.isActive) {
                running.remove(cinematic);
            }
        }
    }

    public static void skipAll() {
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).deactivate();
        }
        running.clear();
    }

    /** Debug: a tap skips the running cinematics. */
    public static void onTap(int fingerIndex, int x, int y) {
        if (isRunning()) {
            skipAll();
        }
    }

    /** Debug: Escape skips the running cinematics. */
    public static void onKeyPressed(int keyCode) {
        if (keyCode == Input.Keys.ESCAPE && isRunning()) {
            skipAll();
        }
    }

    /** Forgets every cinematic (map unload). */
    public static void clear() {
        skipAll();
        cinematics.clear();
    }
}
