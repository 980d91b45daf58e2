/*
 * Builds the story menu for LevelInfo.getCurrentLevel(). The level's display name is the title,
 * followed by rows for the mission title when present, the customer count and time, the coin goal
 * when above zero, and finally START. Without a current level, only the "STORY" title and the
 * START row appear. Back opens view 505.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;

/**
 * The story card before a campaign level (view 506): the level's name, mission and goals. Any
 * row starts the level (view 500); back returns to level select.
 */
public class ViewStory extends GUIGameView {
    public static final int VIEW_ID = 506;

    public static GameView create() {
        return new ViewStory();
    }

    public ViewStory() {
        super(VIEW_ID);
    }

    @Override
    public void createScreen() {
        Level level = LevelInfo.getCurrentLevel();
        MenuScreen menu = new MenuScreen(VIEW_ID, this, level == null ? "STORY" : level.getDisplayName(), 505);
        // One Runnable is shared by every row, so tapping any row does the same thing.
        Runnable play = ViewMenu.open(500);
        if (level != null) {
            if (level.getMissionTitle() != null) {
                menu.addRow(level.getMissionTitle(), "Level " + (level.getLevelIndex() + 1), play);
            }
            // The level time is truncated to int; for example, 90.7 is shown as "in 90 seconds".
            menu.addRow("Serve " + level.getCustomerCount() + " customers", "in " + (int) level.getLevelTime() + " seconds", play);
            if (level.getPriceGoal() > 0) {
                menu.addRow("Earn " + (int) level.getPriceGoal() + " coins", "to clear the level", play);
            }
        }
        menu.addRow("START", "Tap to play", play);
        screen = menu;
    }

}
