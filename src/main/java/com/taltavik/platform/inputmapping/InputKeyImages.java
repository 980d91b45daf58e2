package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Key glyphs for tutorial messages, by input code. Controller glyphs are
 * {@code FOLDER/XboxKeys/<name>.png} for the button names (A, B, X, Y, LB, RB, LS, RS) and the
 * stick/trigger labels (e.g. LS-Left); keyboard glyphs are {@code FOLDER/KeyboardKeys/<key name>.png}
 * (libGDX key names, e.g. Space). Codes without a file have no glyph.
 */
public class InputKeyImages {

    public static final String FOLDER = "Images/GUI/GamePlayView/tutorialImages/keys/";
    public static final String[] BUTTON_NAMES = {"A", "B", "X", "Y", "LB", "RB", "LS", "RS"};

    public static DictionaryKeyValue<Integer, Bitmap> controllerKeyImages = new DictionaryKeyValue<Integer, Bitmap>();
    public static DictionaryKeyValue<Integer, Bitmap> keyboardKeyImages = new DictionaryKeyValue<Integer, Bitmap>();

    public static void load() {
        unload();
        for (String name : BUTTON_NAMES) {
            int code = XboxConstants.codeForName(name);
            if (code != -1) {
                putIfExists(controllerKeyImages, code, FOLDER + "XboxKeys/" + name + ".png");
            }
        }
        for (XboxMapping.AxisInput input : XboxMapping.AxisInput.values()) {
            putIfExists(controllerKeyImages, input.code, FOLDER + "XboxKeys/" + input.label + ".png");
        }
        for (int code = 0; code <= Input.Keys.MAX_KEYCODE; code++) {
            String name = Input.Keys.toString(code);
            if (name != null) {
                putIfExists(keyboardKeyImages, code, FOLDER + "KeyboardKeys/" + name + ".png");
            }
        }
    }

    public static void putIfExists(DictionaryKeyValue<Integer, Bitmap> map, int code, String path) {
        if (Gdx.files != null && Gdx.files.internal(path).exists() && !map.containsKey(code)) {
            map.put(code, new Bitmap(path));
        }
    }

    public static void unload() {
        disposeAll(controllerKeyImages);
        disposeAll(keyboardKeyImages);
    }

    public static void disposeAll(DictionaryKeyValue<Integer, Bitmap> map) {
        Object[] values = map.getAllValues();
        for (int i = 0; i < values.length; i++) {
            ((Bitmap) values[i]).dispose();
        }
        map.clear();
    }
}
