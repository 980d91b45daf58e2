package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

/**
 * First stop of raw keys and controller events from GameGDX. Keys go to the game manager (back
 * for Back/Escape, otherwise key pressed/released) and to the keyboard mapping; controller
 * buttons and axes go to the controller mapping. Both mappings send their actions to the
 * InputToGameMapper and start with the bindings saved on this device.
 */
public class UserToInputMapper {

    public static final String CONTROLLER_STORAGE_PREFIX = "xboxMap_";

    public GameManager gameManager;
    public KeyboardMapping keyboardMapping;
    public XboxMapping controllerMapping;
    public boolean reloadRequested;

    public UserToInputMapper(GameManager gameManager) {
        this.gameManager = gameManager;
        keyboardMapping = new KeyboardMapping();
        controllerMapping = new XboxMapping();
        loadMappings();
        GameGDX.keyMapping = this;
    }

    public final void loadMappings() {
        keyboardMapping.loadMappings(KeyboardMapping.storagePrefix);
        controllerMapping.loadMappings(CONTROLLER_STORAGE_PREFIX);
    }

    /** The saved bindings are read again on the next update. */
    public void requestReload() {
        reloadRequested = true;
    }

    public String getKeyboardKey(AG2Action action) {
        return keyboardMapping.getMappingText(action);
    }

    public String getControllerKey(AG2Action action) {
        return controllerMapping.getMappingText(action);
    }

    public int playerIndexOf(Controller controller) {
        try {
            int index = Controllers.getControllers().indexOf(controller, true);
            return Math.max(0, index);
        } catch (Throwable t) {
            return 0;
        }
    }

    public void onKeyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK || (keyCode == Input.Keys.ESCAPE && !keyboardMapping.isListening())) {
            gameManager.onBackKey();
        } else {
            gameManager.onKeyPressed(keyCode, 0);
        }
        keyboardMapping.onKeyDown(keyCode, 0);
    }

    public void onKeyUp(int keyCode) {
        if (keyCode != Input.Keys.BACK) {
            gameManager.onKeyReleased(keyCode, 0);
        }
        keyboardMapping.onKeyUp(keyCode, 0);
    }

    public void onButtonDown(Controller controller, int buttonCode) {
        controllerMapping.onButtonDown(controller, buttonCode, playerIndexOf(controller));
    }

    public void onButtonUp(Controller controller, int buttonCode) {
        controllerMapping.onButtonUp(controller, buttonCode, playerIndexOf(controller));
    }

    /**
     * Axis codes 0 to 5 (sticks and triggers) are mapped; other axes are ignored.
     */
    public void onAxisMoved(Controller controller, int axisCode, float value) {
        if (axisCode < 0 || axisCode > 5) {
            return;
        }
        controllerMapping.onAxisChanged(controller, axisCode, value, playerIndexOf(controller));
    }

    public void update() {
        if (reloadRequested) {
            reloadRequested = false;
            loadMappings();
        }
    }
}
