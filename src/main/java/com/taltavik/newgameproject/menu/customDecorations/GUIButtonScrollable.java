/*
 * A button in a scrolling list that shows an item's gun skeleton, or a store image when the item
 * is locked. initButton binds it to an item, and syncPosition runs each frame: it builds the
 * skeleton when needed, sets visibility, eases the gun's scale toward targetScale, and scrolls the
 * static activeInstance into view. When the click animation ends, handleButtonAction writes the
 * selection to GUIData, then the configured ButtonActions run.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttonAction.ButttonActionPausePlayerTuts;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Slot;

public class GUIButtonScrollable extends GUIButtonAnimated {
	/**
	 * Shared across all instances. For type 1007 it decides which button stays visible and gets
	 * scrolled into view; clearActiveInstance disposes it.
	 */
	public static GUIButtonScrollable activeInstance = null;

	public SkeletonAnimation gunSkeleton;
	public Bitmap storeItemImage;
	public boolean usesStoreImage;

	/**
	 * currentScale moves 3% of the gap toward targetScale each syncPosition; e.g. from 1 toward 2
	 * it becomes 1.03.
	 */
	public float targetScale = 1;
	public float currentScale = 1;
	/**
	 * Passed as the animation index when the gun skeleton is created.
	 */
	public int entryIndex;
	public boolean disposed4 = false;
	/**
	 * While set, release is ignored, the button art is not drawn, and handleButtonAction does not
	 * write states 100 or -999.
	 */
	public boolean inputLocked;

	public ScrollingButtonParent scrollParent;


	/** The button's animation (GUIButtonAnimated.animation) and its palette animation ids. */
	public DecorationAnimation buttonObject;
	public int startAnimation, clickAnimation, endAnimation, idleAnimation;
	public ButtonAction[] buttonActions;

	public static int lastScrollX = 0;
	public static int lastScrollY = 0;

	/**
	 * Caches the base class palette ids as start, click and end animations, and resolves idle by
	 * name.
	 */
	public GUIButtonScrollable(SkeletonResources spine, EntityMapInfo entityMapInfo, int stateInTutorialCount, int tutorialInWaveCount) {
		super(spine, entityMapInfo, stateInTutorialCount, tutorialInWaveCount);
		buttonObject = animation;
		startAnimation = animPaletteA;
		clickAnimation = pressedAnimIndex;
		endAnimation = animPaletteD;

		idleAnimation = PlatformService.stringToId("idle");
		alwaysActive = true;
	}

	public static void clearActiveInstance() {
		if (activeInstance != null) {
			activeInstance.dispose();
		}
		activeInstance = null;
	}

	/**
	 * The selection is written before the actions run, so the actions see this button's item.
	 */
	@Override
	public void runActions(ButtonAction[] actions) {
		handleButtonAction();
		super.runActions(actions);
	}

	/**
	 * After the start or click animation the button loops idle (-1). Actions run only once the
	 * click animation finishes. The end animation is reported to a ScrollingButtonParent.
	 */
	@Override
	public void onAnimationComplete(int animationID) {
		if (animationID == startAnimation) {
			playAnimation(idleAnimation, -1);
		} else if (animationID == clickAnimation) {
			playAnimation(idleAnimation, -1);
			runActions(buttonActions);
		} else if (animationID == endAnimation) {
			if (parent instanceof ScrollingButtonParent) {
				((ScrollingButtonParent) parent).onChildAnimationComplete(animationID);
			}
		}
	}

	@Override
	public boolean isInsideRect(Rect rect) {
		return true;
	}

	/**
	 * Always visible during the start animation; otherwise the bounds must strictly overlap, so
	 * touching edges do not count.
	 */
	@Override
	public boolean isVisibleIn(Rect rect) {
		if (buttonObject.animation.currentAnimation == startAnimation) {
			return true;
		}
		return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
	}

	/**
	 * Locked items, shown with the store image, ignore move input.
	 */
	@Override
	public void onMove(int x, int y, int pointerID) {
		if (usesStoreImage) {
			return;
		}
		super.onMove(x, y, pointerID);
	}

	@Override
	public void onPress(int x, int y, int pointerID) {
		super.onPress(x, y, pointerID);
	}

	/**
	 * A type 1007 button scrolls its parent so its x lines up with ScrollingButtonManager.startX,
	 * instead of the normal release handling.
	 */
	@Override
	public void onRelease(int x, int y, int pointerID) {
		if (inputLocked) {
			return;
		}
		if (GUIGameView.popupOpen) {
			return;
		}
		if (typeId == 1007) {
			((ScrollingButtonParent) parent).scrollTo(-position.x + ScrollingButtonManager.startX, true);
		} else {
			super.onRelease(x, y, pointerID);
		}
	}

	@Override
	public boolean isPointInside(float x, float y) {
		return false;
	}

	/**
	 * In the gun and gadget select view, any button whose name contains "scrollingButton__" is
	 * hidden whatever the flag says.
	 */
	@Override
	public boolean isHidden() {
		if (GameManager.currentView instanceof ViewGunAndGadgetSelect && name.contains("scrollingButton__")) {
			return true;
		}
		return hidden;
	}

	/**
	 * Type 1007 is shown only when it is the active instance with a screen x between 20% and 40%
	 * of the width, or in view 509; e.g. width 1000 shows it at screen x 300.
	 */
	@Override
	public void syncPosition() {
		if (1007 == typeId) {
			hidden = true;
			if (activeInstance != null &&
					activeInstance.equals(this) &&
					position.x - PolygonMap.cameraPosition.x < GameManager.screenWidth * 0.4f &&
					position.x - PolygonMap.cameraPosition.x > GameManager.screenWidth * 0.2f) {
				hidden = false;
			} else if (GameManager.currentView.viewId == 509) {
				hidden = false;
			}
		}
		// isInsideRect is always true, so the skeleton is built on the first sync for an unlocked
		// item that is not type 1009, and is kept until initButton clears it.
		if (isInsideRect(PolygonMap.cameraRect) &&
				gunSkeleton == null && !InformationCenter.isLocked(itemId) && typeId != 1009) {
			gunSkeleton = new SkeletonAnimation(this, GUIData.getSkeletonResources(GUIData.getItemPath(itemId), itemId));
			gunSkeleton.setAnimation(entryIndex, false, -1);
		}
		if(scrollParent == null){
			scrollParent = (ScrollingButtonParent) parent;
		}
		super.syncPosition();
		if (gunSkeleton != null) {
			currentScale = Utility.lerp(currentScale, targetScale, 0.03f);
			if (!hidden) {
				// The gun's root scale follows the button animation's root bone times
				// currentScale, so the gun grows with the button. It is only posed while shown.
				gunSkeleton.spineSkeleton.skeleton.getRootBone().setScale(buttonObject.animation.spineSkeleton.skeleton.findBone("root").getScaleX() * currentScale);
				gunSkeleton.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
				gunSkeleton.update();
			}
		}
		
		if (GameManager.currentView.viewId != 509) {
			scrollIntoView();
		}

		// The "max" entry shows the image of the gun equipped in slot 0.
		if (itemId != null && itemId.equals("max")) {
			applyEquippedGunIcon();
		}
	}

	/**
	 * Only the active type-1007 button scrolls, and not while a popup is open or the parent cannot
	 * scroll. The offset centres the button at startX; e.g. x 500, width 200, startX 100 gives
	 * -500.
	 */
	public final void scrollIntoView() {
		if (typeId != 1007) {
			return;
		}
		if (activeInstance != null && activeInstance.uniqueId == uniqueId) {
			if (GUIGameView.popupOpen == false && scrollParent.canScroll()) {
				scrollParent.scrollTo(-position.x - (Math.abs(left - right) / 2) + ScrollingButtonManager.startX, true);
			}
		}
	}

	public final String getGunPlacementKey(){
		return null;
	}
	/**
	 * Requires gunSkeleton to exist; applyEquippedGunIcon checks this before calling.
	 */
	public final void replaceGunImage(Bitmap scoreImage) {
		Slot defaultRune = gunSkeleton.spineSkeleton.skeleton.findSlot(getGunPlacementKey());
		gunSkeleton.spineSkeleton.skeleton.setAttachment(getGunPlacementKey(), "gunPlacement");
		Utility.setSlotBitmap(defaultRune, scoreImage);
	}

	/**
	 * Rebinds the button to a new item. It plays entry once and drops the old skeleton so
	 * syncPosition rebuilds it. Weights 1 and 7 get a 30 rotation. Type 1009 gets no actions. A
	 * locked item loads its store image, replacing any earlier one.
	 */
	public void initButton(String gunID, int num,  JsonValue actionNode ) {
		playAnimation(PlatformService.stringToId("entry"), 1);

		alwaysActive = true;
		position.z = 100;
		itemId = gunID;
		hidden = false;
		if (gunSkeleton != null) {
			gunSkeleton.deallocate();
		}
		gunSkeleton = null;
		int weight = InformationCenter.getWeight(gunID);
		entryIndex = num;
		PolygonMap.getInstance().entityList.add(this);

		rotation = weight == 1 || weight == 7 ? 30 : 0;
		if (typeId != 1009) {
			buttonActions = createActions(actionNode);
		}

		if(InformationCenter.isLocked(gunID)){
			usesStoreImage = true;
		}else{
			usesStoreImage = false;
		}

		buttonObject.alwaysUpdate = true;

		if(storeItemImage != null){
			storeItemImage.dispose();
			storeItemImage = null;
		}

		if(usesStoreImage){
			storeItemImage = new Bitmap("Images/GUI/storeItemAssets/images/"+gunID);
		}
	}

	/**
	 * Not flagged selects state 101. Flagged selects 100 when inactive and -999 when active,
	 * unless input is locked, which keeps the previous state. Event 8000 fires after every call.
	 */
	public void handleButtonAction() {

		GUIData.setSelectedItem(itemId);

		if(!InformationCenter.isFlagged(itemId)){
			GUIData.setSelectedState(101);
		}else{
			if (!InformationCenter.isActive(itemId)) {
				if(!inputLocked) GUIData.setSelectedState(100);
			} else {
				if(!inputLocked) GUIData.setSelectedState(-999);
			}
		}

		if (1007 == typeId) {
			if (ViewGameplay.instance != null) {
				ButttonActionPausePlayerTuts.pauseTutorials();
				ViewGunAndGadgetSelect.refreshSelection();
			}
		}
		PolygonMap.getInstance().triggerEvent(8000);

	}

	public void applyEquippedGunIcon() {
		if (gunSkeleton == null || GunSlotAndEquip.getGun(0) == null) {
			return;
		}
		Bitmap b = GUIData.loadBitmap(GunSlotAndEquip.getGun(0).gunName);
		replaceGunImage(b);
	}

	/**
	 * Builds one action per child from its name and string value; a null node gives a null array.
	 */
	public final ButtonAction[] createActions(JsonValue actionNode) {
		if (actionNode == null) {
			return null;
		}
		ButtonAction[] array = new ButtonAction[actionNode.size];
		for (int i = 0; i < actionNode.size; i++) {
			array[i] = ButtonAction.create(actionNode.get(i).name, actionNode.getString(i), this);
		}
		return array;
	}

	/**
	 * Bounds are centred on position with the scaled animation size; e.g. width 200, scale 0.5 at
	 * x 300 gives left 250 and right 350.
	 */
	@Override
	public void onAfterCreated() {
		left = position.x - ((buttonObject.animation.getWidth() * getScaleX()) / 2);
		right = position.x + ((buttonObject.animation.getWidth() * getScaleX()) / 2);
		top = position.y - ((buttonObject.animation.getHeight() * getScaleY()) / 2);
		bottom = position.y + ((buttonObject.animation.getHeight() * getScaleY()) / 2);
	}

	/**
	 * The flag is reset at the end, so it only blocks re-entrant calls. The parent list is
	 * disposed together with this button.
	 */
	@Override
	public void dispose() {
		if (disposed4) {
			return;
		}

		disposed4 = true;

		if (gunSkeleton != null) {
			gunSkeleton.deallocate();
		}

		gunSkeleton = null;

		if(storeItemImage != null){
			storeItemImage.dispose();
		}

		storeItemImage = null;

		if (scrollParent != null) {
			scrollParent.dispose();
		}
		scrollParent = null;
		super.dispose();
		disposed4 = false;
	}

	/**
	 * The blend functions are saved and restored around the skeleton render. The store image is
	 * centred and unrotated, scaled by the "main" bone's x scale times currentScale.
	 */
	@Override
	public void drawButton(PolygonSpriteBatch rc, Point cameraOffset) {
		if (!inputLocked) {
			super.drawButton(rc, cameraOffset);
		}
		if (!usesStoreImage) {
			if (gunSkeleton != null) {
				int srcBlend = rc.getBlendSrcFunc();
				int dstBlend = rc.getBlendDstFunc();
				SpineSkeleton.render(rc, gunSkeleton.spineSkeleton.skeleton, cameraOffset, false);
				rc.setBlendFunction(srcBlend, dstBlend);
			}
		} else {
			Bitmap.drawBitmapRotated(rc, storeItemImage, position.x - cameraOffset.x-(storeItemImage.getWidth()/2), position.y - cameraOffset.y-(storeItemImage.getHeight()/2), storeItemImage.getWidth()/2, this.storeItemImage.getHeight()/2, 0, buttonObject.animation.spineSkeleton.skeleton.findBone("main").getScaleX() * currentScale, buttonObject.animation.spineSkeleton.skeleton.findBone("main").getScaleX() * currentScale);
		}
		drawDebugRectangle(rc, cameraOffset);
	}
}
