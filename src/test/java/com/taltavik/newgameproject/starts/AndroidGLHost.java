package com.taltavik.newgameproject.starts;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Shadows;

/**
 * Test host for libGDX's Android backend under Robolectric, which has no GL device and whose
 * GLSurfaceView thread never gets a surface: this class does what the device's GL thread does.
 * On the first call it gives the AndroidGraphics a {@link StandInGL} (so Gdx.gl/gl20 are the
 * stand-in), then calls onSurfaceCreated and onSurfaceChanged(1280, 720), which run the
 * listener's create() and resize(); every call then runs onDrawFrame (the listener's render())
 * the given number of times on the test thread, idling the main looper after each frame.
 * The activity's onPause/onDestroy wait for the GL thread to pause or dispose the listener: run
 * them through {@link #withGLThread}.
 */
public final class AndroidGLHost {

    public static final int WIDTH = 1280, HEIGHT = 720;

    private static final Map<AndroidGraphics, StandInGL> HOSTED = new WeakHashMap<>();

    private AndroidGLHost() {
    }

    /** Runs the GL thread's part for {@code frames} frames; returns the stand-in GL of this app. */
    public static StandInGL runFrames(AndroidApplication app, int frames) {
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        StandInGL gl = HOSTED.get(graphics);
        GL10 gl10;
        if (gl == null) {
            gl = new StandInGL(WIDTH, HEIGHT);
            HOSTED.put(graphics, gl);
            graphics.setGL20(gl.gl20);
            gl10 = gl.as(GL10.class);
            graphics.onSurfaceCreated(gl10, null);
            graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } else {
            gl10 = gl.as(GL10.class);
        }
        for (int i = 0; i < frames; i++) {
            graphics.onDrawFrame(gl10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return gl;
    }

    /**
     * Runs a lifecycle step (e.g. {@code controller::pause}, {@code () -> controller.pause().stop().destroy()})
     * with a stand-in GL thread that answers AndroidGraphics' pause/destroy requests (the listener's
     * pause()/dispose() run on it, as on a device). It renders no frame.
     */
    public static void withGLThread(AndroidApplication app, Runnable lifecycleStep) {
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        StandInGL gl = HOSTED.get(graphics);
        if (gl == null) {
            lifecycleStep.run();
            return;
        }
        GL10 gl10 = gl.as(GL10.class);
        Field pause = flag("pause"), destroy = flag("destroy");
        AtomicBoolean done = new AtomicBoolean();
        Thread glThread = new Thread(() -> {
            try {
                while (!done.get()) {
                    if (pause.getBoolean(graphics) || destroy.getBoolean(graphics)) {
                        graphics.onDrawFrame(gl10);
                    } else {
                        Thread.sleep(1);
                    }
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }, "GLThread stand-in");
        glThread.start();
        try {
            lifecycleStep.run();
        } finally {
            done.set(true);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Field flag(String name) {
        try {
            Field field = AndroidGraphics.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
