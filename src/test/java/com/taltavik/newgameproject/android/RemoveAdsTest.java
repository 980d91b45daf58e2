package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.starts.AndroidGLHost;
import com.taltavik.newgameproject.starts.AndroidGame;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the Android start: the remove-ads button on level select gets the store's answer. The
 * billing stand-in is unpaid; the test then answers as a store that was paid.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void removeAdsIsAnsweredUnpaidAndAPaidAnswerRemovesTheAds() {
        AndroidLauncher launcher = AndroidGame.startToLevelSelect(7);
        ViewLevelSelect levelSelect = (ViewLevelSelect) GameManager.currentCanvas;
        levelSelect.onGUIObjectSelected(levelSelect.removeAdsButton);
        AndroidGLHost.runFrames(launcher, 3);

        assertEquals("Store unavailable", GameManager.currentCanvas.getDialogBoxes().get(0).title);
        assertFalse(Game.isAdsRemoved);
        assertFalse(Game.isRemoveAdsPurchased);

        // billing set to paid, by the test: the store's answer for the same purchase
        PaymentInformation paid = new PaymentInformation(1);
        paid.set("removeAds", 101, 2, 2, InformationCenter.instance, 2.99f);
        PaymentManager.notify(paid, PaymentManager.STATUS_PAID);
        AndroidGLHost.runFrames(launcher, 3);

        assertTrue(Game.isAdsRemoved);
        assertTrue(Game.isRemoveAdsPurchased);
        assertTrue(AdManager.isInterstitialDisabled());
        assertEquals("true", Storage.getValue("REMOVE_ADS", "false"));
    }
}
