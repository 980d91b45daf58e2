/*
 * Shows the crate selection screen and, when the view id is 526, may attach one of two warehouse
 * tutorials during construction. createScreen builds a CrateSelectScreen from the view's initial
 * settings. renderOverlay draws the player profile over the GUI, and deallocate frees any tutorial
 * before the base view is released.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewCrateSelect extends GUIGameView {

    public ViewCrateSelect(int viewId) {
        super(viewId);
        // Runs after super, so viewId is already set when the check on 526 reads it.
        showWarehouseTutorial();
    }


    @Override
    public void createScreen() {
        this.screen = new CrateSelectScreen(2014, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }


    // To show the warehouse tutorial
    public void showWarehouseTutorial() {
        if (viewId == 526) {
            // Both branches also need tutorial to be null, so at most one tutorial is created per
            // call. The common-crate tutorial takes priority when both are pending.
            if (tutorial == null && !PlayerProfile.commonCrateTutorialShown) {
                // Clearing this flag makes the rare-crate branch return early on later calls for
                // as long as the flag stays false.
                ViewMenu.crateTutorialEnabled = false;
                Color textColor = Color.NAVY;
                tutorial = new GameTutorial(10035, new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"},
                        new String[]{
                                "This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                                "Common crate contains COMMON and RARE items, click here to open it."
                        },
                        new String[]{"WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"}, new Color[]{textColor, textColor, textColor, textColor, textColor, textColor, textColor, textColor, textColor, textColor}
                );
                tutorial.stepIndex = -1;
            } else if (tutorial == null && PlayerProfile.level >= 4 && !PlayerProfile.rareCrateTutorialShown) {
                if (!ViewMenu.crateTutorialEnabled) return;
                Color textColor = Color.NAVY;
                tutorial = new GameTutorial(10035, new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"},
                        new String[]{"This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                                "Rare crate contains COMMON, RARE and EPIC items, click here to open it."},
                        new String[]{"WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"},
                        new Color[]{textColor, textColor, textColor, textColor, textColor, textColor, textColor, textColor, textColor}
                );
                tutorial.stepIndex = -1;
            }
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void deallocate() {
        // The tutorial is freed and cleared before the base deallocate, so a later
        // showWarehouseTutorial on this object would build a fresh one.
        if (tutorial != null) tutorial.deallocate();
        tutorial = null;
        super.deallocate();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch canvas) {
        super.renderOverlay(canvas);
        // Drawn after the base overlay, so the profile appears on top of it.
        PlayerProfile.render(canvas);
    }
}
