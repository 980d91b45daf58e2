/*
 * Builds a debug list with one row for each entry of LevelInfo.levelList, numbered from 1 and
 * showing the level's display name and id. Tapping any row, including one tagged locked, starts
 * that level by id and then launches the selected game mode. Back opens view 508.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.MenuScreen;

/**
 * Level select of debug builds (view 505 with Game.isLevelSelectDebug): every level, locked or
 * not, can be started from the list.
 */
public class ViewLevelSelectDebug extends GUIGameView {
    public static final int VIEW_ID = 505;

    public ViewLevelSelectDebug() {
        super(VIEW_ID);
    }

    @Override
    public void createScreen() {
        MenuScreen menu = new MenuScreen(VIEW_ID, this, "LEVELS (DEBUG)", 508);
        // The null test sits in the loop condition, so a missing level list gives a menu with no
        // rows instead of an exception.
        for (int i = 0; LevelInfo.levelList != null && i < LevelInfo.levelList.size(); i++) {
            final Level level = LevelInfo.levelList.get(i);
            // The tag compares list position with the last unlocked index. For example, with a
            // last unlocked index of 2, rows from "Level 4" on read "(locked)". The tag changes
            // only the text; the action is the same.
            menu.addRow("Level " + (i + 1) + "  " + level.getDisplayName(), "id " + level.getLevelId() + (i > LevelInfo.getLastUnlockedLevel() ? "  (locked)" : ""), new Runnable() {
                @Override
                public void run() {
                    LevelInfo.startLevelById(level.getLevelId());
                    LevelInfo.launchSelectedGameMode();
                }
            });
        }
        screen = menu;
    }
}
