/*
 * Lays out one LootCard per crate item in a row, passes taps to the cards, and shows a COLLECT
 * button once every card reports that it is opened. Tapping that button or pressing back both go
 * through collect(), which grants the crate once and moves to the warehouse view. load() must run
 * before the cards exist, and releaseResources() disposes of them and nulls them.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.views.LootCard;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The cards of an opened crate, face down in a row. Tapping a card turns it over; once all are
 * open, COLLECT grants them and returns to the warehouse (view 526).
 */
public class OpenCardScreen extends Screen {
    public static final int WAREHOUSE_VIEW_ID = 526;

    public final ViewOpenCrate view;
    public final LootCrate crate;
    public LootCard[] cards;
    public boolean collected;

    public OpenCardScreen(int screenId, ViewOpenCrate view, LootCrate crate) {
        super(screenId, view, "openCardScreen");
        this.view = view;
        this.crate = crate;
    }

    @Override
    public void load() {
        int count = crate.items.size();
        cards = new LootCard[count];
        // The width is split into count+1 gaps and card i sits at spacing*(i+1). For example, 3
        // cards on a width of 1200 give a spacing of 300 and x positions 300, 600 and 900.
        float spacing = GameManager.viewWidth / (count + 1f);
        for (int i = 0; i < count; i++) {
            // Cards get ids from 7000 upward.
            cards[i] = new LootCard(7000 + i, spacing * (i + 1), GameManager.viewHeight * 0.45f, crate.items.get(i), this);
        }
    }

    public boolean allOpened() {
        // With no cards, the loop does not run and the result is true, so the button shows at
        // once.
        for (int i = 0; cards != null && i < cards.length; i++) {
            if (!cards[i].isOpened()) {
                return false;
            }
        }
        return true;
    }

    public boolean onCollectButton(int x, int y) {
        // This hit box (320×90, centred at half the width and 88% of the height) matches the
        // rectangle drawn in renderOverlay, and it is live only once all cards are open.
        return allOpened() && Math.abs(x - GameManager.viewWidth / 2f) < 160 && Math.abs(y - GameManager.viewHeight * 0.88f) < 45;
    }

    @Override
    public void update() {
        for (int i = 0; cards != null && i < cards.length; i++) {
            cards[i].updateLogic();
        }
    }

    @Override
    public void onTap(int pointerId, int x, int y) {
        // The button is checked first and the method returns, so a tap on it never reaches the
        // cards.
        if (onCollectButton(x, y)) {
            collect();
            return;
        }
        for (int i = 0; cards != null && i < cards.length; i++) {
            // Every card is handed the tap with pointer 0.
            cards[i].onTap(0, x, y);
        }
    }

    /** Grants the cards once and goes back to the warehouse. */
    public void collect() {
        // This guard stops a second grant when both a tap and back arrive.
        if (collected) {
            return;
        }
        collected = true;
        crate.collect();
        Game.transitionToView(WAREHOUSE_VIEW_ID);
    }

    @Override
    public void onBackPressed() {
        // Leaving early still grants the cards: the crate is already spent.
        collect();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        // The full-screen backdrop is drawn first, so the cards and the button are drawn on top of
        // it.
        Bitmap.drawFilledRect(batch, 0, 0, GameManager.viewWidth, GameManager.viewHeight, 30, 20, 40, 255);
        for (int i = 0; cards != null && i < cards.length; i++) {
            cards[i].drawEntity(batch, Point.ZERO);
        }
        if (allOpened()) {
            Bitmap.drawFilledRect(batch, GameManager.viewWidth / 2f - 160, GameManager.viewHeight * 0.88f - 45, 320, 90, 90, 60, 20, 255);
            MenuScreen.text(batch, "COLLECT", GameManager.viewWidth / 2f, GameManager.viewHeight * 0.88f, 1f, 255, 255, 255, true);
        } else {
            MenuScreen.text(batch, "Tap the cards to open them", GameManager.viewWidth / 2f, GameManager.viewHeight * 0.88f, 0.8f, 255, 255, 255, true);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        for (int i = 0; cards != null && i < cards.length; i++) {
            cards[i].dispose();
        }
        // Nulling the array makes the loops in update, onTap and renderOverlay skip the disposed
        // cards.
        cards = null;
        LootCard.unloadResources();
    }
}
