package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Base of the desktop debug tool views. A view gets its life cycle (start, pause, resume, end),
 * sizes, keys, pointers, drawing and text commands; every hook does nothing unless overridden.
 */
public abstract class DebugView {

    public boolean active;

    public void start() {
        active = true;
        onStart();
    }

    public void end() {
        active = false;
        onEnd();
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onEnd() {
    }

    public void deallocate() {
    }

    public void onResize(int width, int height) {
    }

    public void onLayoutChanged(int viewWidth, int viewHeight) {
    }

    public void handleKey(int keyCode, int state) {
    }

    public void onPointerDown(int x, int y, int pointerId) {
    }

    public void onPointerMove(int x, int y, int pointerId) {
    }

    public void onPointerUp(int x, int y, int pointerId) {
    }

    /** Writes the view's results below path without asking. */
    public void exportAutomated(String path) {
    }

    public void shutdown(String reason) {
    }

    public void onDraw(PolygonSpriteBatch canvas, float gameTime) {
    }

    public void onDrawOverlay(ModelBatch batch) {
    }

    public void onMessage(int message, String data) {
    }

    public void onCommand(int command, int argc, String[] argv) {
    }

    public void onDrawDebug(PolygonSpriteBatch canvas) {
    }
}
