/*
 * Runs the in-game booster shop as shared static state. initialize builds the shop button
 * skeleton, its hit boxes, the item list and a separate skeleton for the not-enough-coins message.
 * update re-anchors the button to the HUD shop slot each frame and recomputes the hint;
 * handleTouch toggles the item panel and routes taps to items; render draws the button, coin
 * total, hint, items and message. Purchases go through purchaseItem, which charges coins and logs
 * the spend or shows the not-enough-coins message. deallocate clears the state, after which update
 * and render return early.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class QuickShop {
    /**
     * Animation keys for the shop skeletons, resolved at class load and again by
     * loadAnimationNames.
     */
    public static int idleAnim = PlatformService.getKey("idle");
    public static int pressAnim = PlatformService.getKey("press");
    public static int fastCookAnim = PlatformService.getKey("fastCook");
    public static int doubleWaitAnim = PlatformService.getKey("doubleWaitTime");
    public static int player4FoodAnim = PlatformService.getKey("player4Food");
    public static int coinPanelAnim = PlatformService.getKey("coinPanel");

    /**
     * skeleton is the shop button and item panel; coinSkeleton plays the not-enough-coins effect
     * under message.
     */
    public static SpineSkeleton skeleton, coinSkeleton;
    public static boolean itemsVisible;
    public static CollisionSpine collision;
    public static boolean enabled;
    /**
     * Whether the ! badge is drawn beside the closed shop; set in initialize from the level and
     * then recomputed on every update.
     */
    public static boolean showHint;
    public static ArrayList<QuickShopItem> items;
    public static Bone scoreBone, messageBone;
    public static String message;
    public static boolean showMessage = false;

    /**
     * Assigns the flag and returns its new value.
     */
    public static boolean setShowMessage(boolean newShowMessage) {
        return showMessage = newShowMessage;
    }

    public static SpineSkeleton getSkeleton() {
        return skeleton;
    }

    /**
     * Calls release(false) on the first item whose type matches the key; later items are not
     * touched.
     */
    public static void deactivateItem(int deliverActionKey) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (deliverActionKey == item.itemType) {
                item.release(false);
                break;
            }
        }
    }

    public static void loadAnimationNames() {
        idleAnim = PlatformService.getKey("idle");
        pressAnim = PlatformService.getKey("press");
        fastCookAnim = PlatformService.getKey("fastCook");
        doubleWaitAnim = PlatformService.getKey("doubleWaitTime");
        player4FoodAnim = PlatformService.getKey("player4Food");
        coinPanelAnim = PlatformService.getKey("coinPanel");
    }

    /**
     * Returns the delivered state of the first item with this type; false when there is no item
     * list or no such item.
     */
    public static boolean isItemBought(int itemType) {
        if (items == null) {
            return false;
        }

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (itemType == item.itemType) {
                return item.isDelivered();
            }
        }

        return false;
    }

    /**
     * True for an empty list, since no item fails the check.
     */
    public static boolean allItemsBought() {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isDelivered()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Disposes only the coin skeleton, printing any exception, then clears the skeletons,
     * collision and items so update and render return early.
     */
    public static void deallocate() {
        try {
            if (coinSkeleton != null) {
                coinSkeleton.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        coinSkeleton = null;


        items = null;
        skeleton = null;
        collision = null;
    }

    public static boolean isItemsVisible() {
        return itemsVisible;
    }

    public static void initialize() {
        BitmapCacher.loadShopSkeletons();
        // The button skeleton gets the shared listener so its press animation returns to idle; its
        // coin2 bone anchors the coin total.
        skeleton = new SpineSkeleton(createAnimationListener(), BitmapCacher.shopButtonSkeleton);
        scoreBone = skeleton.skeleton.findBone("coin2");
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.playAnimation(idleAnim, -1);
        itemsVisible = false;
        items = new ArrayList<>();

        // The hint starts on when the last unlocked level is 0, and the shop is enabled when it is
        // 0 or more.
        showHint = LevelInfo.getCurrentLevel().getLastUnlockedLevel() == 0;
        enabled = LevelInfo.getCurrentLevel().getLastUnlockedLevel() >= 0;
        Debug.log("Quickshop: FAST_COOK");
        items.add(new QuickShopItem(fastCookAnim, skeleton.skeleton.findBone("1")));
        Debug.log("Quickshop: DOUBLE_WAIT_TIME");
        items.add(new QuickShopItem(doubleWaitAnim, skeleton.skeleton.findBone("2")));
        Debug.log("Quickshop: PLAYER_4_FOODS");
        items.add(new QuickShopItem(player4FoodAnim, skeleton.skeleton.findBone("3")));


        // Each flagged container gets the bone numbered after the three fixed items: the first
        // uses bone 4, the second bone 5.
        ArrayList<CafeFoodContainer> flagged = CafeFoodContainer.getFlaggedContainers();
        for (int i = 0; i < flagged.size(); i++) {
            CafeFoodContainer c = flagged.get(i);
            QuickShopItem item = new QuickShopItem(c, skeleton.skeleton.findBone("" + (i + 4)));
            items.add(item);
        }

        coinSkeleton = new SpineSkeleton(createAnimationListener(), BitmapCacher.vfxSkeleton);
        messageBone = coinSkeleton.skeleton.findBone("coin");
    }

    public static void onItemClicked(QuickShopItem item) {
        purchaseItem(item.itemType);
    }

    /**
     * Price of the first item with this type, or -1 when none has it.
     */
    public static int getItemCost(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (itemType == item.itemType) {
                return item.price;
            }
        }
        return -1;
    }

    /**
     * Base name of the first matching item, or an empty string when none matches; used in the
     * currency log key.
     */
    public static String getItemName(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (itemType == item.itemType) {
                return item.itemBaseName;
            }
        }
        return "";
    }

    /**
     * An item already bought returns false at once. Otherwise the price is checked against the
     * coin total: with 120 coins and a price of 50 the total drops to 70, the item is released,
     * delivered items get their tick, the spend is logged and the panel closes. When coins fall
     * short, the price is shown as the message over the not-enough-coins effect until it
     * completes.
     */
    public static boolean purchaseItem(int itemType) {
        if (isItemBought(itemType)) {
            return false;
        }
        int price = getItemCost(itemType);
        if (price <= ScoreManager.getTotalCoins()) {
            ScoreManager.setTotalCoins(ScoreManager.getTotalCoins() - price);
            SoundManager.playSoundSimple(153, false);
            deactivateItem(itemType);
            applyBoughtItems();
            ScoreManager.logCurrencySink("quickShop_" + getItemName(itemType), price, LevelInfo.getCurrentLevel().getCurrentLevel());
            resetItems();
            return true;
        }
        SoundManager.playSoundSimple(152, false);
        setShowMessage(true);
        message = price + "";
        coinSkeleton.setAnimation(VFX.NOT_ENOUGH_COINS, false);
        return false;
    }

    public static void resetItems() {
        itemsVisible = false;
        setShowMessage(false);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).hide();
        }
    }

    public static boolean cannotAffordAny() {
        // Finds the lowest price among undelivered items. With every item delivered the minimum
        // stays Integer.MAX_VALUE, so any smaller balance counts as unable to afford. Prices 40
        // and 75 with 30 coins give true.
        int minimumCost = Integer.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (item.isDelivered()) {
                continue;
            }
            if (minimumCost > item.price) {
                minimumCost = item.price;
            }
        }

        return ScoreManager.getTotalCoins() < minimumCost;
    }

    public static AnimationEventListener createAnimationListener() {
        // The not-enough-coins effect ending hides the message; the press animation ending returns
        // the button to looping idle.
        return new AnimationEventListener() {
            @Override
            public void onAnimationComplete(int trackIndex) {
                if (trackIndex == VFX.NOT_ENOUGH_COINS) {
                    setShowMessage(false);
                }

                if (trackIndex == pressAnim) {
                    getSkeleton().setAnimation(idleAnim, true);
                }
            }

            @Override
            public void onAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

            }

            @Override
            public void onAnimationLoop(int trackIndex, int loopSize) {

            }
        };
    }

    public static void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        if (items == null || !enabled) {
            return;
        }

        // While the items are open, a translucent black fill reaching 500 px past every edge of
        // the view dims the game behind the shop.
        if (isItemsVisible()) {
            Bitmap.drawFilledRectInt(g, -500, -500, GameManager.viewWidth + 1000, GameManager.viewHeight + 1000, 0, 0, 0, 200);
        }

        SpineSkeleton.renderHud(g, skeleton.skeleton);
        collision.paint(g, Point.ZERO);
        renderScore(g);
        // The hint badge shows only while the items are closed.
        if (!isItemsVisible() && showHint) {
            renderHint(g);
        }

        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (itemsVisible) {
                item.render(g);
            }
        }


        if (showMessage) {
            SpineSkeleton.renderHud(g, coinSkeleton.skeleton);
            Game.messageFont.drawStringCentered(g, message, messageBone.getWorldX(), messageBone.getWorldY(), messageBone.getScaleX());
        }
    }

    /**
     * Centers the coin total on the score bone, scaled by the bone's X scale: a 60 px wide string
     * at scale 0.5 starts 15 px left of the bone.
     */
    public static void renderScore(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        GameFont font = HUDManager.font;
        String score = ScoreManager.getTotalCoins() + "";
        float hintSize = scoreBone.getScaleX();
        float scoreWidth = font.getStringWidth(score);
        float scoreHeight = font.getHeight();
        font.drawString(g, score, scoreBone.getWorldX() - scoreWidth * hintSize / 2,
                scoreBone.getWorldY() - scoreHeight * hintSize / 2, hintSize);
    }

    public static void renderHint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        // The badge is offset by (30, 50) from the skeleton origin, with its bitmap centered there
        // at 0.6 scale and a ! drawn over it.
        float hintX = skeleton.skeleton.getX() + 30;
        float hintY = skeleton.skeleton.getY() + 50;
        float hintSize = 0.6f;
        Bitmap bitmap = BitmapCacher.foodCountBitmap;
        float width = (bitmap.getWidth() * hintSize);
        float height = (bitmap.getHeight() * hintSize);
        Bitmap.drawBitmapScaled(g, bitmap, hintX - width / 2,
                hintY - height / 2, hintSize);

        Game.hintFont.drawStringCentered(g, "!", hintX, hintY, 0.6f);
    }

    /**
     * Touch order: a hit on the booster box plays the press animation and opens or closes the
     * items; while they are open, a hit on an item goes to that item's onClick; any other touch
     * while open closes them. Each of these consumes the touch; otherwise it returns false.
     */
    public static boolean handleTouch(float x, float y) {
        if (!enabled) {
            return false;
        }

        String hitString = collision.getHitBoxName(x, y);
        if (hitString.equals("booster_box")) {
            skeleton.setAnimation(pressAnim, false);
            if (!isItemsVisible()) {
                // Opening hides any leftover message and shows every item.
                setShowMessage(false);
                itemsVisible = true;


                for (int i = 0; i < items.size(); i++) {
                    QuickShopItem item = items.get(i);
                    item.show();
                }
                return true;
            }
            resetItems();

            return true;
        }


        if (isItemsVisible()) {
            for (int i = 0; i < items.size(); i++) {
                QuickShopItem item = items.get(i);
                if ((item.hitsItemBox(x, y))) {
                    item.onClick();
                    return true;
                }
            }
        }


        if (isItemsVisible()) {
            resetItems();
            return true;
        }


        return false;
    }

    /**
     * Runs applyTickAttachment on each delivered item.
     */
    public static void applyBoughtItems() {
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            if (item.isDelivered()) {
                item.applyTickAttachment();
            }
        }
    }

    public static void update() {
        if (items == null || !enabled) {
            return;
        }
        boolean cantBuyAny = cannotAffordAny();
        // The hint shows only while some undelivered item costs no more than the coin total.
        showHint = !cantBuyAny && !allItemsBought();
        for (int i = 0; i < items.size(); i++) {
            QuickShopItem item = items.get(i);
            item.update();
        }

        // The button follows the HUD shop slot each frame; the message effect stays centered on
        // the view at 0.65 scale.
        float shopX = HUDManager.shopSlot.getWorldX();
        float shopY = HUDManager.shopSlot.getWorldY();
        skeleton.skeleton.setX(shopX);
        skeleton.skeleton.setY(shopY);
        skeleton.updateFrame();
        collision.update();
        coinSkeleton.skeleton.setX(GameManager.viewWidth / 2);
        coinSkeleton.skeleton.setY(GameManager.viewHeight / 2);
        coinSkeleton.skeleton.getRootBone().setScale(0.65f);
        coinSkeleton.updateFrame();

    }


}
