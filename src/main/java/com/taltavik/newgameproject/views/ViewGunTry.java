/*
 * Runs a trial of a single gun. startGunTry records the current view and the selected item name in
 * static fields, then moves to view 524, which this class builds. On entry the named gun is
 * fetched, added to the inventory if it is special, then equipped and made active on the gameplay
 * player, and a pause button is created. Input goes first to the base view, then to
 * ControllerManager. The pause button, back and resume all open a pause dialog whose button 1
 * returns to the recorded view.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewGunTry extends GUIGameView {

    /**
     * Static and created in onEnter. onPointerUp and renderOverlay use it without a null check, so
     * they rely on onEnter having already run.
     */
    public static GUIObject pauseButton;
    public static String gunName;
    public static int returnGameViewId;
    /**
     * Guards disposeResources against a nested call.
     */
    public boolean isClosing = false;

    public static void releasePauseButton() {
        if (pauseButton != null) {
            pauseButton.dispose2();
        }
        pauseButton = null;
    }

    public ViewGunTry() {
        super(524);
        // The player is attached again in onEnter, after the controller has been unlocked.
        ControllerManager.attachPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().controlScheme);
    }


    @Override
    public void onPointerDown(int touchId, int x, int y) {
        super.onPointerDown(touchId, x, y);

        ControllerManager.onPointerDown(touchId, x, y);
    }

    @Override
    public void onTap(int touchId, int x, int y) {
        super.onTap(touchId, x, y);

        ControllerManager.onTap(touchId, x, y);
    }


    @Override
    public void onPointerUp(int touchId, int x, int y) {
        super.onPointerUp(touchId, x, y);

        ControllerManager.onPointerUp(touchId, x, y);

        // Checked on release, after the controllers have already seen the event.
        if (pauseButton.contains(x, y)) {
            showPauseMenu();
        }
    }



    @Override
    public void onSubViewChanged(GuiSubGameView view) {
        super.onSubViewChanged(view);
        MusicManager.resetMusic();
        SoundManager.pauseAllSounds();
    }

    @Override
    public void onDialogResult(int eventID, int dialogButtonPressed, String[] strInputsFromDialogBox) {
        // 2022 is the id that showPauseMenu gives the pause dialog. Only button 1 acts; any other
        // result does nothing here.
        if (eventID == 2022) {
            if (dialogButtonPressed == 1) {
                returnToPreviousView();
            }

        }
    }

    @Override
    public void createScreen() {
        // The scale config is loaded before GunTryScreen is built.
        BitmapCacher.loadScaleConfig("Configs/GameObjects/Scales.csv");
        this.screen = new GunTryScreen(2012, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        HUDManager.load();

        Gun gun = GunAndMeleeItems.getGun(gunName);
        // Special guns are added to the inventory with their ammo counts before being equipped;
        // other types are equipped directly.
        if (gun.type == Gun.TYPE_SPECIAL) {
            PlayerInventory.addGun(gun.id, gun.ammo, gun.maxAmmo);
        }

        ControllerManager.setLocked(false);
        ControllerManager.attachPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().controlScheme);

        PlayerInventory.equipGun(gun, ViewGameplay.playerQuery.getPlayer());
        PlayerInventory.setActiveGun(gun, ViewGameplay.playerQuery.getPlayer());

        Bitmap pauseButtonImage = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // Centred horizontally, with y set to half the image height: a 96-pixel image gives 48.
        pauseButton = GUIObject.createImage(111, GameManager.viewWidth / 2, pauseButtonImage.getHeight() / 2, pauseButtonImage);
    }

    @Override
    public void onExit() {

        ControllerManager.release();
    }

    public void returnToPreviousView() {
        Game.transitionToView(returnGameViewId);
    }






    @Override
    public void disposeResources() {
        if (isClosing)
            return;
        isClosing = true;
        super.disposeResources();
        isClosing = false;
    }

    public final void showPauseMenu() {
        // Ignored while the view transition still has time left, so the dialog can't open
        // mid-transition.
        if (transition.getRemainingTime() > 0) {
            return;
        }

        MusicManager.pauseMusic();
        SoundManager.stopAllSounds();

        String[] options = {"Resume", " Exit"};
        PlatformService.showDialogBox(2022, "PAUSED", "PAUSED GAME", options, new String[0]);
    }


    @Override
    public void deallocate() {
        super.deallocate();
        // The gun item is unloaded by name after the base deallocate.
        GUIData.unloadItem(gunName);
    }

    @Override
    public void onKeyDown(int keyCode, int chr) {
        super.onKeyDown(keyCode, chr);
        ControllerManager.onKeyDown(keyCode, chr);
    }

    @Override
    public void onKeyUp(int keyCode, int chr) {
        super.onKeyUp(keyCode, chr);
        ControllerManager.onKeyUp(keyCode, chr);
    }
    @Override
    public void onBackPressed() {
        showPauseMenu();
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        super.renderOverlay(g);
        ControllerManager.render(g);
        pauseButton.render(g);
    }

    @Override
    public void onResume() {
        showPauseMenu();
    }

    public static void startGunTry() {
        // Must run before the transition, while the current canvas is still the calling view.
        returnGameViewId = (GameManager.currentCanvas).viewId;

        gunName = GUIData.getSelectedItemName();

        Game.transitionToView(524);
    }


}
