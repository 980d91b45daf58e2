package com.taltavik.newgameproject.starts;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.cafe.CornerCustomer;
import com.taltavik.newgameproject.cafe.FoodOrderPanel;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Test host for the desktop start without a window: libGDX's headless backend with a
 * {@link StandInGL} as Gdx.gl/gl20, a 1280x720 Gdx.graphics, an Input that keeps the game's
 * InputProcessor (tests feed it events), Preferences in a fresh temporary folder, internal files
 * read from src/main/assets (the desktop start's working directory) and the application type
 * Desktop (the desktop code paths run). Its own loop thread does nothing: {@link #runFrames}
 * runs create() and resize() once, then render() frames, all on the test thread.
 */
public class HeadlessHost extends HeadlessApplication {

    public static final int WIDTH = 1280, HEIGHT = 720;
    /** The desktop start's working directory: src/main/assets, or the current one if already there. */
    public static final File ASSETS = new File("src/main/assets").isDirectory()
            ? new File("src/main/assets").getAbsoluteFile() : new File("").getAbsoluteFile();

    /** The GL stand-in the frames draw to. */
    public final StandInGL gl = new StandInGL(WIDTH, HEIGHT);
    private final MockGraphics sizedGraphics = new MockGraphics() {
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        @Override public GL20 getGL20() { return gl.gl20; }
    };
    private final MockInput keptInput = new MockInput() {
        private InputProcessor processor;
        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
    };
    private final com.badlogic.gdx.Files assetFiles = (com.badlogic.gdx.Files) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {com.badlogic.gdx.Files.class}, (proxy, method, args) -> {
                if (method.getName().equals("internal")
                        || method.getName().equals("getFileHandle") && args[1] == FileType.Internal) {
                    return new AssetHandle(new File((String) args[0]));
                }
                try {
                    return method.invoke(files, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    private final Map<String, Preferences> preferences = new HashMap<>();
    private final File preferencesFolder;
    private boolean created;

    public HeadlessHost(ApplicationListener listener) {
        this(listener, newPreferencesFolder());
    }

    /** The program started again on the same machine: it reads the preferences {@code previous} wrote. */
    public HeadlessHost(ApplicationListener listener, HeadlessHost previous) {
        this(listener, previous.preferencesFolder);
    }

    private HeadlessHost(ApplicationListener listener, File preferencesFolder) {
        super(listener, new HeadlessApplicationConfiguration());
        this.preferencesFolder = preferencesFolder;
        install();
    }

    private static File newPreferencesFolder() {
        try {
            return Files.createTempDirectory("prefs").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void mainLoop() {
        // frames run on the test thread, in runFrames
    }

    /** On the first call create() and resize(1280, 720); then {@code frames} times render(). */
    public HeadlessHost runFrames(int frames) {
        install();
        if (!created) {
            created = true;
            listener.create();
            listener.resize(WIDTH, HEIGHT);
            sizedGraphics.updateTime();
        }
        for (int i = 0; i < frames; i++) {
            executeRunnables();
            sizedGraphics.incrementFrameId();
            listener.render();
            sizedGraphics.updateTime();
        }
        return this;
    }

    /** Runs frames, 5 at a time, until done holds or millis have passed. */
    public HeadlessHost runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            runFrames(5);
        }
        return this;
    }

    /** A tap at (x, y): touch down, a frame, touch up, then two frames for the game to act on it. */
    public HeadlessHost tap(float x, float y) {
        Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, 0);
        runFrames(1);
        Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, 0);
        return runFrames(2);
    }

    /** Taps the HUD's pause button, which the HUD places on its skeleton's bone as it updates. */
    public HeadlessHost tapPauseButton() {
        for (int frame = 0; frame < 60; frame++, runFrames(1)) {
            for (int px = 0; px < WIDTH; px += 8) {
                for (int py = 0; py < 200; py += 8) {
                    if (HUDManager.isPauseTouched(px, py)) {
                        return tap(px, py);
                    }
                }
            }
        }
        throw new AssertionError("no pause button on the HUD (enabled: " + HUDManager.hudEnabled + ")");
    }

    /** The dishes the waitress holds, in both hands. */
    public static int heldDishes() {
        return ViewGameplay.getPlayer().leftHand.getOrderCount() + ViewGameplay.getPlayer().rightHand.getOrderCount();
    }

    /** A seated customer who is ordering, its bubble up, and not leaving; null when there is none. */
    public static CornerCustomer orderingCustomer() {
        for (Entity e : PolygonMap.getInstance().entities) {
            if (e instanceof CornerCustomer && ((CornerCustomer) e).state == 3 && !((CornerCustomer) e).leaving
                    && FoodOrderPanel.panels.contains(((CornerCustomer) e).orderPanel)) {
                return (CornerCustomer) e;
            }
        }
        return null;
    }

    /** A level is loaded and playing: gameplay is the view, no screen over it, its map is built. */
    public static boolean levelPlaying() {
        return GameManager.currentCanvas instanceof ViewGameplay && ViewGameplay.currentScreen == null
                && PolygonMap.getInstance() != null;
    }

    private void install() {
        Gdx.app = this;
        Gdx.gl = Gdx.gl20 = gl.gl20;
        Gdx.graphics = sizedGraphics;
        Gdx.input = keptInput;
        Gdx.files = assetFiles;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Desktop;
    }

    @Override
    public Graphics getGraphics() {
        return sizedGraphics;
    }

    @Override
    public Input getInput() {
        return keptInput;
    }

    @Override
    public com.badlogic.gdx.Files getFiles() {
        return assetFiles;
    }

    @Override
    public Preferences getPreferences(String name) {
        return preferences.computeIfAbsent(name, n ->
                new HeadlessPreferences(new HeadlessFileHandle(new File(preferencesFolder, n), FileType.Absolute)));
    }

    /** An internal file: keeps its relative path, reads from {@link #ASSETS}. */
    private static final class AssetHandle extends FileHandle {
        AssetHandle(File file) {
            super(file, FileType.Internal);
        }
        @Override public File file() { return new File(ASSETS, file.getPath()); }
        @Override public FileHandle child(String name) {
            return new AssetHandle(file.getPath().isEmpty() ? new File(name) : new File(file, name));
        }
        @Override public FileHandle sibling(String name) {
            return new AssetHandle(file.getParent() == null ? new File(name) : new File(file.getParent(), name));
        }
        @Override public FileHandle parent() {
            File parent = file.getParentFile();
            return new AssetHandle(parent == null ? new File("") : parent);
        }
    }
}
