package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Finishes a view change from any thread (e.g. an ad SDK callback): the new view is built on the
 * render thread at the start of the next frame.
 */
public class ChangeViewOnThread {

    /**
     * Builds view viewId if no view is current, which is the state Game.navigateToView leaves
     * while an interstitial is shown. Inside gameplay the interstitial was handed over through
     * Game.defaultLimit instead: 52 (ViewGameplay.showStartAd, level fail) goes on to the game-over
     * screen, 53 (ViewGameplay.onLevelClear) to the level-clear screen; the limit goes back to 50.
     * Otherwise nothing is left pending and the call does nothing.
     */
    public static void changeView(final int viewId) {
        Runnable change = new Runnable() {
            @Override
            public void run() {
                int limit = Game.defaultLimit;
                if ((limit == 52 || limit == 53) && GameManager.currentCanvas instanceof ViewGameplay) {
                    Game.defaultLimit = 50;
                    if (limit == 52) {
                        ((ViewGameplay) GameManager.currentCanvas).goToNextScreen();
                    } else {
                        ((ViewGameplay) GameManager.currentCanvas).goToBaseScreen();
                    }
                } else if (GameManager.currentCanvas == null) {
                    Game.createViewForId(viewId);
                }
            }
        };
        if (Gdx.app != null) {
            Gdx.app.postRunnable(change);
        } else {
            change.run();
        }
    }
}
