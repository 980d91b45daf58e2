package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * Pauses the player's tutorial hints (the hand) while a menu such as the gun select is open; the
 * hint comes back after its usual delay.
 */
public class ButttonActionPausePlayerTuts extends ButtonAction {

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract owner) {
        pauseTutorials();
    }

    public static void pauseTutorials() {
        TutorialHand2 hand = TutorialHand2.getInstance();
        if (hand != null) {
            hand.detach();
            hand.resetHint();
        }
    }
}
