package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Base of the input device mappings (keyboard, game controller): turns device codes into
 * AG2Actions sent to actionHandler, and lets the controls screen rebind one action by listening
 * for the next input.
 */
public abstract class InputDeviceMappingAbstract {

    public InputToGameMapper actionHandler = InputToGameMapper.getInstance();

    public abstract void onKeyDown(int keyCode, int playerIndex);

    public abstract void onKeyUp(int keyCode, int playerIndex);

    public abstract void onButtonDown(Controller controller, int buttonCode, Integer playerIndex);

    public abstract void onButtonUp(Controller controller, int buttonCode, Integer playerIndex);

    public abstract void onAxisChanged(Controller controller, int axisCode, float value, Integer playerIndex);

    /** The codes bound to an action as text, comma-separated ("" when none). */
    public abstract String getMappingText(AG2Action action);

    public abstract DictionaryKeyValue<Integer, AG2Action> getKeyMap();

    public abstract void startListening(AG2Action action, GUIButtonToggle toggle);

    public abstract void stopListening();

    public abstract boolean isListening();

    public abstract void resetMappings();

    public abstract void saveMappings();

    /**
     * Restores the bindings saveMappings stored under prefix + action ("19,62"; "null" = none).
     * Actions with nothing stored keep their current codes.
     */
    public void loadMappings(String prefix) {
        DictionaryKeyValue<Integer, AG2Action> keyMap = getKeyMap();
        for (AG2Action action : AG2Action.values()) {
            String stored = Storage.getValue(prefix + action, null);
            if (stored == null) {
                continue;
            }
            Object[] keys = keyMap.keys();
            for (int i = 0; i < keys.length; i++) {
                if (keyMap.get(keys[i]) == action) {
                    keyMap.remove(keys[i]);
                }
            }
            if (stored.equals("null")) {
                continue;
            }
            for (String code : stored.split(",")) {
                try {
                    keyMap.put(Integer.parseInt(code.trim()), action);
                } catch (NumberFormatException e) {
                    // an unreadable code is dropped
                }
            }
        }
    }
}
