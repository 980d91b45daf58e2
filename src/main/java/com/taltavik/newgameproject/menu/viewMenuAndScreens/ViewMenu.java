/*
 * Builds the main menu as a list of rows, each of which switches to another view when tapped, plus
 * a footer that shows two wallet balances. Each row gets its action from open, which wraps a view
 * id in a Runnable.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * The main menu (view 508): play, the store, characters, the warehouse (crates), controls, help
 * and support.
 */
public class ViewMenu extends GUIGameView {
    public static final int VIEW_ID = 508;
    /** Lets the warehouse show the rare-crate tutorial (cleared while the common one runs). */
    public static boolean crateTutorialEnabled = true;

    public ViewMenu() {
        super(VIEW_ID);
    }

    /**
     * Returns a Runnable instead of switching right away, so Game.transitionToView runs only when
     * the row is tapped; viewId must be final so the anonymous class can capture it.
     */
    public static Runnable open(final int viewId) {
        return new Runnable() {
            @Override
            public void run() {
                Game.transitionToView(viewId);
            }
        };
    }

    @Override
    public void createScreen() {
        MenuScreen menu = new MenuScreen(VIEW_ID, this, "MAIN MENU", 505);
        menu.addRow("PLAY", "Choose a level", open(505));
        menu.addRow("STORE", "Coins, gold and packs", open(517));
        menu.addRow("CHARACTERS", "Pick who runs the cafe", open(509));
        menu.addRow("WAREHOUSE", "Open your crates", open(526));
        menu.addRow("CONTROLS", "Change the keys", open(523));
        menu.addRow("HELP", "How to play", open(504));
        menu.addRow("SUPPORT", "Questions and answers", open(530));
        // The footer is built once, when the screen is created, from currency index 1 then index
        // 0, so balances that change later appear only after the screen is rebuilt.
        menu.footer = "Cash " + PlayerWallet.getCurrency(1) + "   Gold " + PlayerWallet.getCurrency(0);
        screen = menu;
    }
}
