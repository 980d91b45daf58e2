/*
 * A pop-up sub-view with a close button and two energy buttons over the current view. The
 * constructor loads the panel and button bitmaps and places the three GUI objects. pointerPressed
 * flips an energy button to its pressed frame, and pointerReleased acts on the first button hit.
 * The left button spends stamina and closes the pop-up on success, the right one asks for a
 * rewarded video, and close removes the sub-view. paint fills the view with a cached bitmap, and
 * dispose and deallocate release the bitmaps in different ways.
 */
package com.taltavik.newgameproject;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ScreenPauseRestart extends GuiSubGameView {
    public Bitmap rechargePanel, closeButton, closePressedButton, energyButton, energyButtonPressed, adButton;
    public GUIObject closeObject, energyObject, energyObjectRight;
    public Bitmap background;
    public GameFont font;
    public boolean disposed;

    public ScreenPauseRestart() {
        disposed = false;
        // The shared primary font is only referenced and is never disposed by this class.
        font = Game.fontPrimary;
        rechargePanel = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        closeButton = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedButton = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButton = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressed = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");

        // adButton is loaded only outside promo mode, so dispose and deallocate check it for null.
        if(!Game.isPromoMode){
            adButton = new Bitmap("Images/GUI/gameOverPopUp/ad");
        }
        // The close button sits right of and above centre by 0.7 of the panel size. With
        // viewWidth 1280 and panel width 400, x = 640 + 280 = 920.
        closeObject = GUIObject.createFramesUnscaled(2223,
                (int) (GameManager.viewWidth / 2 + rechargePanel.getWidth() * 0.7f),
                (int) (GameManager.viewHeight / 2 - rechargePanel.getHeight() * 0.7f),
                new Bitmap[]{closeButton, closePressedButton});

        // Both energy buttons sit at 0.6 of the view height, at 0.4 and 0.6 of its width, and are
        // scaled 1.5. In a 1280 by 720 view they land at x 512 and 768, y 432.
        energyObject = GUIObject.createScaled(
                2223,
                (int)(GameManager.viewWidth*0.4f),
                (int)(GameManager.viewHeight*0.6f),
                new Bitmap[]{energyButton, energyButtonPressed}, 1.5f
        );

        energyObjectRight = GUIObject.createScaled(
                2223,
                (int)(GameManager.viewWidth*0.6f),
                (int)(GameManager.viewHeight*0.6f),
                new Bitmap[]{energyButton, energyButtonPressed}, 1.5f
        );
    }



    @Override
    public boolean pointerReleased(int id, int x, int y) {
        if(energyObject.contains(x, y)){
            energyObject.nextFrame();
            // The profile listener is cleared before any stamina is spent.
            PlayerProfile.setListener(null);

            GameMode currentGameMode= LevelInfo.currentGameMode;

            // Mode id 1001 takes the current level's stamina requirement, and a boss fight takes
            // the current area's boss entry cost. With no mode, or when consumeStamina returns
            // false, the pop-up stays open.
            if(currentGameMode!=null){
                if (1001 == currentGameMode.modeId){
                    if(PlayerProfile.consumeStamina(LevelInfo.getCurrentLevel().getStaminaRequired())){
                        closeScreen();
                    }
                }
                else if (currentGameMode.bossFight) {
                    if(PlayerProfile.consumeStamina(AreaInfo.current.bossEntry.staminaCost)){
                        closeScreen();
                    }
                }
            }
            // The tap counts as handled even when nothing was spent.
            return true;
        }
        if(energyObjectRight.contains(x, y)){
            energyObjectRight.nextFrame();
            // Passes the stamina reward type and the pauseStamina placement; the pop-up itself
            // stays open.
            Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.stamina, "pauseStamina");
            return true;
        }
        if(closeObject.contains(x, y)){
            closeScreen();
            return true;
        }
        return false;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        // nothing to do
    }

    @Override
    public boolean pointerPressed(int id, int x, int y) {
        // Only the pressed frame changes here; the actions run on release.
        if(energyObjectRight.contains(x, y)){
            energyObjectRight.nextFrame();
            // energy watch ad
            return true;
        }
        if(energyObject.contains(x, y)){
            energyObject.nextFrame();
            return true;
        }
        // nothing to do
        return false;
    }

    public void onResize(int width, int height) {
        // nothing to do
    }

    public void onScroll(int dx, int dy) {
        // nothing to do
    }

    public void onPinch(int dx, int dy) {
        // nothing to do
    }

    public void onKeyEvent(int key, int modifiers) {
        // nothing to do
    }

    @Override
    public boolean keyPressed(int keyCode) {
        // nothing to do
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode) {
        // nothing to do
        return false;
    }

    public void closeScreen() {
        // Removes itself from whichever view is current at the time of the call.
        GameManager.currentView.removeSubView(this);
    }

    @Override
    public void paint3D(ModelBatch event) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onMessage(int index, String trackPosition) {

    }

    @Override
    public void onDialogResult(int msgId, int selectedOption, String[] options) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void dispose() {
        // disposed guards against a nested call while this one runs, and it is reset at the end so
        // that a later call does the work again.
        if (disposed)
            return;
        disposed = true;

        if (closeButton != null)
            closeButton.dispose();
        closeButton = null;

        if (closePressedButton != null)
            closePressedButton.dispose();
        closePressedButton = null;

        if (energyButton != null)
            energyButton.dispose();
        energyButton = null;

        if (energyButtonPressed != null)
            energyButtonPressed.dispose();
        energyButtonPressed = null;

        if (adButton != null)
            adButton.dispose();
        adButton = null;

        if (background != null)
            background.dispose();
        background = null;

        if (rechargePanel != null)
            rechargePanel.dispose();
        rechargePanel = null;

        // GUI objects are released with dispose2, and the shared font is left untouched.
        if (closeObject != null)
            closeObject.dispose2();
        closeObject = null;

        if (energyObject != null)
            energyObject.dispose2();
        energyObject = null;

        if (energyObjectRight != null)
            energyObjectRight.dispose2();
        energyObjectRight = null;

        disposed = false;
    }

    public void pointerCancelled(int id, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void deallocate() {
        // Unlike dispose, this also drops the reference to the shared font. It expects every bitmap except adButton to
        // be non-null, and it leaves the GUI objects and background as they are.
        rechargePanel.dispose();
        font = null;
        closeButton.dispose();
        closePressedButton.dispose();
        energyButton.dispose();
        energyButtonPressed.dispose();

        rechargePanel = null;
        closeButton = null;
        closePressedButton = null;
        energyButton = null;
        energyButtonPressed = null;
        if (adButton != null) {
            adButton.dispose();
            adButton = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Draws the cached bitmap from the top-left corner, passing the full view width and
        // height.
        Bitmap.drawBitmapRotated(g, BitmapCacher.spareBitmapO, 0, 0, 0, 0, 0, GameManager.viewWidth, GameManager.viewHeight);
    }

    @Override
    public void pointerMoved(int pointerID, int x, int y) {

    }

}
