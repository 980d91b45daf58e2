/*
 * Saves rendered frames to disk while the static recording flag is on. startRecording resets the
 * frame counter, and captureFrame must be called once per frame after drawing, so each call reads
 * the whole back buffer and writes one PNG. A write failure logs the error and switches recording
 * off.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Records the rendered frames as numbered PNG files (recording/frame_00000.png, ...) in local
 * storage while recording is on.
 */
public class DebugScreenRecorder {

    public static final String FOLDER = "recording/";

    public static DebugScreenRecorder instance;
    public static boolean recording;

    public int frameNumber;

    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder();
        }
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static void startRecording() {
        // Numbering restarts at 0, so a new recording overwrites earlier frame files with the same
        // names.
        getInstance().frameNumber = 0;
        recording = true;
    }

    public static void stopRecording() {
        recording = false;
    }

    /**
     * Saves the current back buffer; called after the frame's passes (the batch is not drawing).
     */
    public void captureFrame(PolygonSpriteBatch batch) {
        if (!recording || Gdx.graphics == null) {
            return;
        }
        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        // The Pixmap is owned by this method and freed in the finally block, even when writing
        // fails.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, width, height);
        try {
            // The frame number is padded to five digits, so frame 7 becomes frame_00007.png. The
            // counter advances even if the write fails. Compression 0 with flipY true writes
            // uncompressed PNGs with rows flipped from the frame buffer's bottom-up order.
            PixmapIO.writePNG(Gdx.files.local(FOLDER + String.format("frame_%05d.png", frameNumber++)), pixmap, 0, true);
        } catch (Exception e) {
            Debug.logException("DebugScreenRecorder", e);
            // Stops recording so that a failing write is not retried on every following frame.
            recording = false;
        } finally {
            pixmap.dispose();
        }
    }
}
