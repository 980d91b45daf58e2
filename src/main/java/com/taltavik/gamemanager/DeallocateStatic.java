package com.taltavik.gamemanager;

import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.cafe.TutorialHand2;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.player.ExplosiveObject;

/**
 * Clears the static state the game objects of one session keep (shared pools, timers and
 * cached objects), so the next view starts clean.
 */
public class DeallocateStatic {

    public static void deallocateAll() {
        ExplosiveObject.resetStatics();
        FireBurn.resetStatics();
        LaserBeam.resetStatics();
        LaserBeam.releaseStatics();
        TutorialHand2.resetInstance();
        HUDPlayerInfo.reset();
    }
}
