package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.platform.inputmapping.KeyboardMapping;

/**
 * Key remapping (view 523): one row per game action with its keys. Tapping a row waits for the
 * next key, which is then bound to that action and saved; the last row restores the defaults.
 * Toggle buttons of a GUI map start the same wait through startMapping.
 */
public class ViewControlsMapping extends GUIGameView {
    public static final int VIEW_ID = 523;

    public MenuScreen menu;
    /** Action waiting for its key, or null. */
    public AG2Action waitingAction;

    public ViewControlsMapping() {
        super(VIEW_ID);
    }

    public static KeyboardMapping keyboard() {
        return GameGDX.inputMapper == null ? null : GameGDX.inputMapper.keyboardMapping;
    }

    @Override
    public void createScreen() {
        menu = new MenuScreen(VIEW_ID, this, "CONTROLS", 508);
        screen = menu;
        refresh();
    }

    public void refresh() {
        menu.rows.clear();
        AG2Action[] actions = AG2Action.values();
        final KeyboardMapping keyboard = keyboard();
        for (int i = 0; i < actions.length; i++) {
            final AG2Action action = actions[i];
            String keys = keyboard == null ? "-" : keyboard.getMappingText(action);
            menu.addRow(action.name(), action == waitingAction ? "Press a key..." : keys, new Runnable() {
                @Override
                public void run() {
                    waitingAction = action;
                    refresh();
                }
            });
        }
        menu.addRow("RESET", "Restore the default keys", new Runnable() {
            @Override
            public void run() {
                if (keyboard != null) {
                    keyboard.resetMappings();
                    keyboard.saveMappings();
                }
                waitingAction = null;
                refresh();
            }
        });
    }

    @Override
    public void onKeyDown(int keyCode, int action) {
        KeyboardMapping keyboard = keyboard();
        if (waitingAction != null && keyboard != null) {
            keyboard.getKeyMap().put(keyCode, waitingAction);
            keyboard.saveMappings();
            waitingAction = null;
            refresh();
            return;
        }
        super.onKeyDown(keyCode, action);
    }

    /** A toggle row of a GUI map waits for the key of its action. */
    public static void startMapping(AG2Action action, GUIButtonToggle toggle) {
        KeyboardMapping keyboard = keyboard();
        if (keyboard != null) {
            InputToGameMapper.setActive(false);
            keyboard.startListening(action, toggle);
        }
    }

    /** A binding finished: the open view shows the new keys. */
    public static void onMappingComplete() {
        if (GameManager.currentView instanceof ViewControlsMapping) {
            ((ViewControlsMapping) GameManager.currentView).refresh();
        }
    }
}
