package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.Game;

/**
 * Screen of the warehouse/crate views (526-529): the view's GUI map with the crate buttons, over
 * a dark backdrop. Back returns to the main menu (508).
 */
public class CrateSelectScreen extends GUIMapScreen {

    public CrateSelectScreen(int screenId, String guiMapPath, GUIGameView view) {
        super(screenId, guiMapPath, view);
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        com.taltavik.platform.Bitmap.drawFilledRect(batch, 0, 0, com.taltavik.gamemanager.GameManager.viewWidth,
                com.taltavik.gamemanager.GameManager.viewHeight, 20, 20, 30, 255);
        super.render(batch);
    }

    /** Back leaves the warehouse for the main menu. */
    @Override
    public void onBackPressed() {
        Game.transitionToView(508);
    }
}
