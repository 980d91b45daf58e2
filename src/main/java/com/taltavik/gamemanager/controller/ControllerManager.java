/*
 * Holds all input state statically and routes it to the players. Actions reach players[index]
 * through onActionPressed and onActionReleased, but only presses are checked against the locks.
 * update runs each unlocked controller and then onUpdate for each unlocked player. Every pointer
 * event goes to every controller as setTouch, then onTouchStart or onTouchEnd. Key codes are
 * tracked separately in pressedKeys. initialize prepares a session, release detaches the players,
 * and dispose also frees and drops the controllers.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputKeyImages;

import java.util.HashSet;

/**
 * Routes the player's input: actions from the keyboard and game-controller mappings and touches
 * on the on-screen controllers go to the attached player (a ControllerListener). Each player
 * index can be locked (its held actions are released and new ones dropped); setLocked locks all.
 */
public class ControllerManager {

    /**
     * Sizes players and lockedPlayers. An index outside 0 to 3 reads as locked or is ignored.
     */
    public static final int MAX_PLAYERS = 4;

    /**
     * The order of registration is the order in which controllers are updated, drawn and sent
     * touches.
     */
    public static ArrayList<Controller> controllers = new ArrayList<Controller>();
    public static ControllerListener[] players = new ControllerListener[MAX_PLAYERS];
    public static boolean[] lockedPlayers = new boolean[MAX_PLAYERS];
    public static boolean locked;
    public static boolean initialized;
    public static boolean showOnScreenControls;
    public static Object controlScheme;
    /**
     * Being a set, repeated key-down events for one code store it once.
     */
    public static final HashSet<Integer> pressedKeys = new HashSet<Integer>();

    /**
     * Prepares the controls of a gameplay session; onScreen shows the on-screen controllers.
     */
    public static void initialize(boolean onScreen) {
        showOnScreenControls = onScreen;
        // Clears the locks but keeps the attached players and the registered controllers.
        locked = false;
        for (int i = 0; i < MAX_PLAYERS; i++) {
            lockedPlayers[i] = false;
        }
        pressedKeys.clear();
        InputKeyImages.load();
        initialized = true;
    }

    public static void addController(Controller controller) {
        // A duplicate add is ignored. A new controller reports to player 0 at once, which is null
        // before attachPlayer.
        if (controller != null && !controllers.contains(controller)) {
            controller.setListener(players[0]);
            controllers.add(controller);
        }
    }

    /**
     * The player takes the input of player index 0; scheme is its control scheme (an Integer
     * sets Controller.controllerType).
     */
    public static void attachPlayer(ControllerListener player, Object scheme) {
        // Only index 0 is ever attached, and other indices keep their listener.
        players[0] = player;
        lockedPlayers[0] = false;
        controlScheme = scheme;
        // A scheme of any other type is stored but leaves controllerType unchanged.
        if (scheme instanceof Integer) {
            Controller.controllerType = (Integer) scheme;
        }
        // Rebinds the existing controllers so they report to the new player.
        for (int i = 0; i < controllers.size(); i++) {
            controllers.get(i).setListener(player);
        }
    }

    /**
     * Reloads the saved key and button bindings.
     */
    public static void refreshControls() {
        // Controllers are reset even when no input mapper exists.
        if (GameGDX.inputMapper != null) {
            GameGDX.inputMapper.requestReload();
        }
        for (int i = 0; i < controllers.size(); i++) {
            controllers.get(i).onReset();
        }
    }

    public static boolean isLocked(int playerIndex) {
        // Reporting an out-of-range index as locked also stops onActionPressed from indexing past
        // the array.
        return locked || playerIndex < 0 || playerIndex >= MAX_PLAYERS || lockedPlayers[playerIndex];
    }

    public static void lock(int playerIndex) {
        if (playerIndex < 0 || playerIndex >= MAX_PLAYERS) {
            return;
        }
        // Releasing at once means no action stays held while the player is locked.
        lockedPlayers[playerIndex] = true;
        if (players[playerIndex] != null) {
            players[playerIndex].releaseAllActions();
        }
    }

    public static void unlockAll() {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            lockedPlayers[i] = false;
        }
        // Unlocking presses nothing again, so keys held through the lock need a fresh press.
        locked = false;
    }

    public static void setLocked(boolean on) {
        locked = on;
        if (on) {
            releaseAllPlayers();
        }
    }

    public static void releaseAllPlayers() {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (players[i] != null) {
                players[i].releaseAllActions();
            }
        }
    }

    public static void onActionPressed(AG2Action action, int playerIndex) {
        if (isLocked(playerIndex) || players[playerIndex] == null) {
            return;
        }
        players[playerIndex].onPressed(action);
    }

    public static void onActionReleased(AG2Action action, int playerIndex) {
        // There is no lock check here, so releases are delivered even while locked.
        if (playerIndex < 0 || playerIndex >= MAX_PLAYERS || players[playerIndex] == null) {
            return;
        }
        players[playerIndex].onReleased(action);
    }

    public static void update() {
        // The global lock freezes both controllers and players, while controller.locked skips only
        // that controller.
        if (locked) {
            return;
        }
        for (int i = 0; i < controllers.size(); i++) {
            Controller controller = controllers.get(i);
            if (!controller.locked) {
                controller.update();
            }
        }
        // Runs after the controllers, so a player sees the actions they sent in this frame.
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (players[i] != null && !lockedPlayers[i]) {
                players[i].onUpdate();
            }
        }
    }

    public static void render(PolygonSpriteBatch batch) {
        if (!showOnScreenControls) {
            return;
        }
        for (int i = 0; i < controllers.size(); i++) {
            if (controllers.get(i).visible) {
                controllers.get(i).draw(batch);
            }
        }
    }

    public static void onPointerDown(int pointer, int x, int y) {
        // Presses are dropped while locked but releases are not, so a touch begun before the lock
        // still ends.
        if (locked) {
            return;
        }
        for (int i = 0; i < controllers.size(); i++) {
            // setTouch must come first because controllers read touchX and touchY of the pointer.
            // A pointer of MAX_POINTERS or more is not stored, but onTouchStart is still called.
            controllers.get(i).setTouch(pointer, x, y);
            controllers.get(i).onTouchStart(pointer);
        }
    }

    public static void onPointerUp(int pointer, int x, int y) {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.get(i).setTouch(pointer, x, y);
            controllers.get(i).onTouchEnd(pointer);
        }
    }

    /**
     * A tap is a press and release at one place.
     */
    public static void onTap(int pointer, int x, int y) {
        // Each controller sees a zero-length touch at one point. While locked, only the release
        // part arrives.
        onPointerDown(pointer, x, y);
        onPointerUp(pointer, x, y);
    }

    public static void onKeyDown(int keyCode, int mode) {
        // mode is not read.
        pressedKeys.add(keyCode);
    }

    public static void onKeyUp(int keyCode, int mode) {
        pressedKeys.remove(keyCode);
    }

    public static void onKeyPressed(int keyCode, int mode) { onKeyDown(keyCode, mode); }

    public static void onKeyReleased(int keyCode, int mode) { onKeyUp(keyCode, mode); }

    public static boolean isKeyDown(int keyCode) {
        return pressedKeys.contains(keyCode);
    }

    /**
     * Detaches the players (their held actions are released first).
     */
    public static void release() {
        // Held actions are released before the references are cleared, as afterwards they could no
        // longer be reached.
        releaseAllPlayers();
        for (int i = 0; i < MAX_PLAYERS; i++) {
            players[i] = null;
        }
        for (int i = 0; i < controllers.size(); i++) {
            // The controllers stay registered but report to no one until attachPlayer runs.
            controllers.get(i).setListener(null);
        }
        pressedKeys.clear();
    }

    public static void dispose() {
        release();
        // release runs first, while the controllers still exist. After this, initialized is false
        // and initialize is needed before the next session.
        for (int i = 0; i < controllers.size(); i++) {
            controllers.get(i).deallocate();
        }
        controllers.clear();
        InputKeyImages.unload();
        initialized = false;
    }
}
