package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.menu.MenuScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.starts.HeadlessHost;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.GameGDX;

import org.junit.Test;

/**
 * The store that quitting a level opens, on the desktop start (headless): a new player in level 1
 * quits through the pause menu, sees the items sold for cash, buys one from the wallet, is refused
 * when the cash is short and goes back to level select.
 */
public class StoreTest {

    private static HeadlessHost host;

    private static void tapRow(MenuScreen menu, String itemId) {
        for (int i = 0; i < ViewShop.shopButtons.size(); i++) {
            if (ViewShop.shopButtons.get(i).itemId.equals(itemId)) {
                host.tap(menu.rowX() + 20, menu.rowY(menu.rows.indexOf(ViewShop.shopButtons.get(i))) + 20);
                return;
            }
        }
        throw new AssertionError("no row for " + itemId);
    }

    @Test
    public void quittingALevelOpensTheCashStoreWhereTheWalletBuysAndAShortBalanceIsRefused() {
        host = new HeadlessHost(new GameGDX(new PlatformUtilitiesDesktop()));
        host.runFrames(5);
        host.runUntil(HeadlessHost::levelPlaying, 60000);
        PlayerWallet.addCurrency(30, 1);
        PlayerWallet.addCurrency(100, 0);

        host.tapPauseButton();
        host.tap(((ScreenPause) ViewGameplay.currentScreen).quitButton.x + 10, ((ScreenPause) ViewGameplay.currentScreen).quitButton.y + 10);
        DialogBoxView quit = GameManager.currentCanvas.getDialogBoxes().get(0);
        host.tap(quit.getButtonX(0) + 10, quit.getButtonY() + 10);   // "Yes"
        host.runUntil(() -> GameManager.currentCanvas instanceof ViewShop, 60000);
        host.runFrames(5);
        ViewShop shop = (ViewShop) GameManager.currentCanvas;
        assertEquals(517, shop.viewId);
        assertTrue(shop.menu.rows.size() >= 3);

        // adrenaline costs 20 cash: bought, the wallet pays and the player holds one
        tapRow(shop.menu, "adrenaline");
        assertEquals(10, PlayerWallet.getCurrency(1));
        assertEquals(1, InformationCenter.getInformation("adrenaline").getCount());
        // 10 cash is short: refused, nothing taken from either balance
        tapRow(shop.menu, "adrenaline");
        assertEquals(10, PlayerWallet.getCurrency(1));
        assertEquals(100, PlayerWallet.getCurrency(0));
        assertEquals(1, InformationCenter.getInformation("adrenaline").getCount());

        DialogBoxView refused = GameManager.currentCanvas.getDialogBoxes().get(0);
        host.tap(refused.getButtonX(0) + 10, refused.getButtonY() + 10);   // "OK"
        host.tap(40, HeadlessHost.HEIGHT - 40);   // "< BACK"
        host.runUntil(() -> GameManager.currentCanvas instanceof ViewLevelSelect, 60000);
        assertTrue(GameManager.currentCanvas instanceof ViewLevelSelect);
    }
}
