/*
 * Modal sub-view for running out of stamina. paint dims the screen with a full-screen bitmap and
 * centres the popup. It then draws the status text, a ten-slot stamina bar, the time to the next
 * block, and the refill, ad and close buttons. pointerPressed only steps a button's frame.
 * pointerReleased does the action: spend a refill and close if stamina now meets the current
 * maximum, start a rewarded video, or close. close removes the view from GameManager. Promo mode
 * hides the ad button and free-offer labels and blanks the bar. paint and the pointer handlers use
 * the public bitmap and button fields unchecked, so these must be set first.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class GameOverStaminaPopUp extends GuiSubGameView
{
	public static String getStaminaText() {
		return buildStaminaBar(PlayerProfile.getStamina());
	}

	/**
	 * Area-wide stamina rules take precedence when the current level uses them; otherwise the
	 * level's own data gives the maximum.
	 */
	public static int getMaxStamina()
	{
		if(LevelInfo.currentLevel.usesAreaStamina)
		{
			return AreaInfo.current.staminaConfig.maxStamina;
		}
		else
		{
			return LevelInfo.getCurrentLevelData().getMaxStamina();
		}
	}

	public static String buildStaminaBar(int filled)
	{
		if (Game.isPromoMode) return "";

		// ten empty slots after the prefix, the first 'filled' ones are marked
		StringBuilder bar = new StringBuilder("^ ");
		// Indices 2 to 11 hold the ten slots right after the two-character prefix.
		for (int i = 2; i < 12; i++) {
			bar.append("*");
		}
		// Overwrites from index 2 onward: filled 3 gives "^ ###*******". Zero or a negative value
		// leaves all stars. Above 10, replace starts at the builder's end and appends, so the bar
		// grows past ten slots.
		for (int i = 2; i < filled + 2; i++) {
			bar.replace(i, i + 1, "#");
		}
		return bar.toString();
	}

	public static String getHashMarks() {
		StringBuilder hashes = new StringBuilder();
		// The inclusive bound runs three times, giving "###".
		for (int i = 0; i <= 2; i++) {
			hashes.append("#");
		}
		return hashes.toString();
	}

	public Bitmap topBitmap;
	public Bitmap bottomBitmap;
	public Bitmap leftBitmap;
	public Bitmap rightBitmap;
	public Bitmap freeIconBitmap;
    public Bitmap extraBitmap;
	public Bitmap popupBitmap;
	public GUIObject closeButton;
	public GUIObject rechargeButton;
	public GUIObject adButton;
	public boolean isDisposing = false;

	/**
	 * Applied only to the popup bitmap, about its centre.
	 */
	public float popupScale = 1.5f;
	/**
	 * Defaults to the shared primary font; deallocate disposes it only if it was replaced.
	 */
	public GameFont font = Game.fontPrimary;

	@Override
	public boolean pointerReleased(int id, int x, int y)
	{
		// Hit order is recharge, ad, close; the first matching button takes the release.
		if (rechargeButton.contains( x,  y))
		{
			rechargeButton.nextFrame();
			PlayerProfile.useStaminaRefill(null);
			// If one refill still leaves stamina short of getMaxStamina, the popup stays open so
			// the player can refill again.
			if (PlayerProfile.isStaminaSufficient(getMaxStamina())) {
				close();
			}
			return true;
		}
		else if (adButton.contains( x,  y))
		{
			adButton.nextFrame();
			Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.STAMINA,"GameOverStamina");
			return true;
		}
		else if (closeButton.contains( x,  y))
		{
			close();
			return true;
		}
		return false;
	}

	@Override
	public void onExit() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void paint(PolygonSpriteBatch canvas, float elapsedTime) {

	}

    @Override
    public void paint3D(ModelBatch event) {
    }

    public void onResize(int width, int height) {

    }

    public void onSurfaceChanged(int width, int height) {

    }

    public void onOrientationChanged(int width, int height) {

    }

    public void onResponseCode(int opcode, int responseCode) {

    }

    @Override
    public void onMessage(int opcode, String response) {

    }

    @Override
    public void onDialogResult(int opcode, int responseCode, String[] responses) {

    }

    @Override
    public boolean pointerPressed(int id, int x, int y)
	{
		// A press only advances the button frame as feedback, and the close button gets none; the
		// action waits for pointerReleased.
		if (adButton.contains( x,  y))
		{
			adButton.nextFrame();
			return true;
		}
		else if (rechargeButton.contains( x,  y))
		{
			rechargeButton.nextFrame();
			return true;
		}
		return false;
	}

	@Override
	public boolean keyPressed(int id) {
		return false;
	}

	@Override
	public boolean keyReleased(int id) {
		return false;
	}

	public void pointerCancelled(int id, int x, int y) {

	}

	@Override
	public void pointerMoved(int id, int x, int y) {

	}

	@Override
	public void pointerDragged(int id, int x, int y) {

	}

	@Override
	public void update() {

	}

	public void close()
	{
		GameManager.instance.removeSubView(this);

	}

	@Override
	public void dispose()
	{
		// A dispose reached again while this one runs returns at once. The flag is reset at the
		// end, so later calls run again and find the fields null.
		if(isDisposing) return;
		isDisposing = true;
		if(topBitmap != null) topBitmap.dispose();
		topBitmap = null;
		if(bottomBitmap != null) bottomBitmap.dispose();
		bottomBitmap = null;
		if(leftBitmap != null) leftBitmap.dispose();
		leftBitmap = null;
		if(rightBitmap != null) rightBitmap.dispose();
		rightBitmap = null;
		if(freeIconBitmap != null) freeIconBitmap.dispose();
		freeIconBitmap = null;
		if(extraBitmap != null) extraBitmap.dispose();
		extraBitmap = null;
		if(popupBitmap != null) popupBitmap.dispose();
		popupBitmap = null;
		// Buttons are released through dispose2 rather than dispose.
		if(closeButton != null) closeButton.dispose2();
		closeButton = null;
		if(rechargeButton != null) rechargeButton.dispose2();
		rechargeButton = null;
		if(adButton != null) adButton.dispose2();
		adButton = null;
		isDisposing = false;
	}

    @Override
    public void deallocate()
	{
        // Unlike dispose, these five bitmaps are released without null checks, so each must still
        // be set when deallocate runs.
        popupBitmap.dispose();
		if (font != Game.fontPrimary) font.dispose();
		topBitmap.dispose();
		bottomBitmap.dispose();
		leftBitmap.dispose();
		rightBitmap.dispose();

		popupBitmap = null;
		topBitmap = null;
		bottomBitmap = null;
		leftBitmap = null;
		rightBitmap = null;
		if(freeIconBitmap!=null)
		{
			freeIconBitmap.dispose();
		}
		freeIconBitmap = null;

    }

	@Override
    public void paint(PolygonSpriteBatch canvas)
	{
		// X positions below scale with GameManager.viewWidth and y positions with
		// GameManager.viewHeight.
		Bitmap.drawBitmapRotated(canvas, BitmapCacher.spareBitmapO, 0, 0, 0, 0, 0, GameManager.viewWidth, GameManager.viewHeight);

		// Drawn centred on screen with the pivot at the bitmap's own centre, so popupScale grows
		// it about the middle.
		Bitmap.drawBitmapRotated(canvas, popupBitmap, GameManager.viewWidth /2 - popupBitmap.getWidth()/2,GameManager.viewHeight/2- popupBitmap.getHeight()/2, popupBitmap.getWidth() / 2, popupBitmap.getHeight() / 2, 0.0f, popupScale, popupScale);

		// Status and countdown compare against PlayerProfile.maxStamina, not getMaxStamina.
		if (PlayerProfile.getStamina() < PlayerProfile.maxStamina) {
			font.drawString(canvas, "RECHARGING...", (int) (GameManager.viewWidth * 0.38f), (int) ((GameManager.viewHeight / 2) - ((popupBitmap.getHeight() * 0.60f))), 0.7f);
		}
		else
		{
			font.drawString(canvas, "RECHARGED", (int) (GameManager.viewWidth * 0.38f), (int) ((GameManager.viewHeight / 2) - ((popupBitmap.getHeight() * 0.60f))), 0.7f);
		}

		font.drawString(canvas, getStaminaText(), (int) (GameManager.viewWidth * 0.35f), (int) ((GameManager.viewHeight / 2) - ((popupBitmap.getHeight() * 0.40f))), 1.0f);

		if(PlayerProfile.getStamina() < PlayerProfile.maxStamina)
		{
			font.drawStringAt(canvas, "Next block in "+StaminaRecharger.getTimeToNextBlock(), (GameManager.viewWidth * 0.35f), (GameManager.viewHeight * 0.47f), 0.5f);
		}
		else
		{
			font.drawStringAt(canvas, "FULLY RECHARGED", (GameManager.viewWidth*0.35f), (GameManager.viewHeight*0.47f), 0.5f);
		}
		rechargeButton.render(canvas);
		if (!Game.isPromoMode)
		{
			adButton.render(canvas);
		}
		closeButton.render(canvas);
		
		// With refills in stock the count is shown; at zero the label offers a purchase.
		if (PlayerProfile.getStaminaRefillCount() > 0) {
			font.drawStringAt(canvas, "x" + PlayerProfile.getStaminaRefillCount(), (GameManager.viewWidth * 0.39f), (GameManager.viewHeight * 0.60f), 0.65f);
		}
		else
		{
			font.drawStringAt(canvas, "Buy", (GameManager.viewWidth * 0.39f), (GameManager.viewHeight * 0.60f), 0.65f);
		}

		if (!Game.isPromoMode)
		{
			font.drawStringAt(canvas, "x" + getHashMarks(), (GameManager.viewWidth * 0.59f), (0.545f * GameManager.viewHeight), 0.6f);
			font.drawStringAt(canvas, "FREE", (GameManager.viewWidth * 0.59f), (GameManager.viewHeight * 0.58f), 0.5f);
			Bitmap.drawBitmapRotated(canvas, freeIconBitmap, (GameManager.viewWidth * 0.59f), (0.61f * GameManager.viewHeight), freeIconBitmap.getWidth() / 2, freeIconBitmap.getHeight() / 2, 0.0f, 1.0f, 1.0f);
		}
    }
}
