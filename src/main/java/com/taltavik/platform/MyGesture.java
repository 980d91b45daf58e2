/*
 * Tracks pointers 0 to 9 by index; other indices are ignored. A press arms a pointer, its first
 * move fixes the start point, and each move updates the last point. On release the swipe is
 * measured from that first move but timed from the press. A detected swipe is only stored until
 * update() hands it over, so a second swipe before then overwrites the first.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;

/**
 * Swipe detector fed with the pointer events GameGDX receives: a pointer that moves at least
 * minSwipeDistance between down and up within maxSwipeMillis is a swipe, handed to
 * GameManager.handleSwipe(down, horizontal) with down/horizontal = -1, 0 or 1 per axis.
 */
public class MyGesture {

    public static final int MAX_POINTERS = 10;

    public float minSwipeDistance = 60;
    public long maxSwipeMillis = 500;

    public boolean[] down = new boolean[MAX_POINTERS];
    public boolean[] tracking = new boolean[MAX_POINTERS];
    public float[] startX = new float[MAX_POINTERS];
    public float[] startY = new float[MAX_POINTERS];
    public float[] lastX = new float[MAX_POINTERS];
    public float[] lastY = new float[MAX_POINTERS];
    public long[] startTime = new long[MAX_POINTERS];

    public int pendingDown, pendingHorizontal;
    public boolean swipePending;

    public void onPointerDown(int pointer) {
        if (pointer < 0 || pointer >= MAX_POINTERS) {
            return;
        }
        down[pointer] = true;
        // Cleared so the start point comes from the next move, not from an earlier gesture.
        tracking[pointer] = false;
        startTime[pointer] = System.currentTimeMillis();
    }

    public void onPointerMoved(int pointer, int x, int y) {
        if (pointer < 0 || pointer >= MAX_POINTERS) {
            return;
        }
        if (down[pointer] && !tracking[pointer]) {
            tracking[pointer] = true;
            startX[pointer] = x;
            startY[pointer] = y;
        }
        lastX[pointer] = x;
        lastY[pointer] = y;
    }

    public void onPointerUp(int pointer) {
        if (pointer < 0 || pointer >= MAX_POINTERS || !down[pointer]) {
            return;
        }
        down[pointer] = false;
        // Pressed and released without a move: there is no start point, so this is never a swipe.
        if (!tracking[pointer]) {
            return;
        }
        tracking[pointer] = false;
        if (System.currentTimeMillis() - startTime[pointer] > maxSwipeMillis) {
            return;
        }
        float dx = lastX[pointer] - startX[pointer];
        float dy = lastY[pointer] - startY[pointer];
        // Both axes under the threshold is a tap or drift. With minSwipeDistance 60, dx 30 and dy
        // -80 give horizontal 0 and down -1.
        if (Math.abs(dx) < minSwipeDistance && Math.abs(dy) < minSwipeDistance) {
            return;
        }
        // Each axis is judged alone, so dx 70 and dy 65 give a diagonal of 1 and 1.
        pendingHorizontal = Math.abs(dx) >= minSwipeDistance ? (dx > 0 ? 1 : -1) : 0;
        pendingDown = Math.abs(dy) >= minSwipeDistance ? (dy > 0 ? 1 : -1) : 0;
        swipePending = true;
    }

    /**
     * Once per update step: a detected swipe goes to the game manager.
     */
    public void update() {
        if (swipePending) {
            // Cleared before the null check, so a swipe with no game manager is dropped, not kept.
            swipePending = false;
            if (GameGDX.instance != null && GameGDX.instance.gameManager != null) {
                GameGDX.instance.gameManager.handleSwipe(pendingDown, pendingHorizontal);
            }
        }
    }
}
