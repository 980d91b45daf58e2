package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;

/**
 * Opening a crate (view 525). The warehouse sets pendingRare (or pendingCards) before opening the
 * view; the cards are rolled by the crate's builder and shown by an OpenCardScreen.
 */
public class ViewOpenCrate extends GUIGameView {
    public static final int VIEW_ID = 525;

    /** The crate to open: a rare crate when true, else a common one. */
    public static boolean pendingRare;
    /** Cards chosen elsewhere; when set they are opened instead of a rolled crate. */
    public static LootCrate.Item[] pendingCards;

    public GameFont font;

    public ViewOpenCrate() {
        super(VIEW_ID);
    }

    @Override
    public void createScreen() {
        font = Game.fontGameplay;
        LootCrate.Item[] cards = pendingCards != null ? pendingCards
                : pendingRare ? RareLootCrateBuilder.build() : CommonLootCrateBuilder.build();
        pendingCards = null;
        pendingRare = false;
        screen = new OpenCardScreen(VIEW_ID, this, new LootCrate(cards));
    }
}
