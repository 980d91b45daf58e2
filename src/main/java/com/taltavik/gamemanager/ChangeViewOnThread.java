package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;

/**
 * Finishes a view change from any thread (e.g. an ad SDK callback): the new view is built on the
 * render thread at the start of the next frame.
 */
public class ChangeViewOnThread {

    /**
     * Builds view viewId if no view is current, which is the state Game.navigateToView leaves
     * while an interstitial is shown. If a view is current by then, nothing is left pending and
     * the call does nothing.
     */
    public static void changeView(final int viewId) {
        Runnable change = new Runnable() {
            @Override
            public void run() {
                if (GameManager.currentCanvas == null) {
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
