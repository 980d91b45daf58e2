/*
 * Shows one quick-shop entry as a Spine skeleton pinned to a bone of the shop. The entry is either
 * the coin panel, which shows the player's coin total, or a buyable item, which shows its price
 * and, when tied to a CafeFoodContainer, the next upgrade count. Call update each frame before
 * render, so that the skeleton follows its bone and its hitboxes match the current pose.
 * Animations chain through onAnimationComplete: enter settles into enterIdle, and when press
 * completes it hands the item to QuickShop.onItemClicked. The delivered flag, set by release,
 * hides the price and brings up the tick attachment.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class QuickShopItem implements AnimationEventListener{
    /**
     * Each animation id is hashed once from its name, and onAnimationComplete compares the ids it
     * receives against these values.
     */
    public static final int enterAnim = PlatformService.stringToId("enter");
    public static final int enterIdleAnim = PlatformService.stringToId("enterIdle");
    public static final int exitIdleAnim = PlatformService.stringToId("exitIdle");
    public static final int exitAnim = PlatformService.stringToId("exitIdle");
    public static final int pressAnim = PlatformService.stringToId("press");

    public static final int coinEnterAnim = PlatformService.stringToId("coin_enter");
    public static final int coinEnterIdleAnim = PlatformService.stringToId("coin_enterIdle");
    public static final int coinExitIdleAnim = PlatformService.stringToId("coin_exitIdle");
    public static final int coinExitAnim = PlatformService.stringToId("coin_exitIdle");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone tickBone;
    /**
     * Only the second constructor assigns this final field; the first one reaches it through
     * this(...).
     */
    public final Slot tickSlot;
    public Bone levelBone;
    public Bone coinBone;
    public Bone position;
    public String itemBaseName;
    public boolean delivered;
    public int itemType;
    public int price;
    public CafeFoodContainer container;

    /**
     * The item type is the id of the container's name. The price is set again once container is
     * assigned, because the delegated constructor ran setPriceForType while container was still
     * null, so the container branch was skipped there.
     */
    public QuickShopItem(CafeFoodContainer container, Bone position) {
        this(PlatformService.stringToId(container.info.name), position);
        this.container = container;
        setPriceForType(itemType);
    }

    public QuickShopItem(int itemType, Bone position){
        this.itemType = itemType;

        this.position = position;
        skeleton = new SpineSkeleton(this, BitmapCacher.shopItemsSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        tickBone = skeleton.skeleton.findBone("tick");
        tickSlot = skeleton.skeleton.findSlot("tick");
        levelBone = skeleton.skeleton.findBone("level");
        coinBone = skeleton.skeleton.findBone("coin");
        setPriceForType(itemType);
        itemBaseName = PlatformService.idToString(itemType);
    }

    /**
     * The coin panel ignores release. A container item that is not used resets its container with
     * setUpgradeLevel(false, -999), and becomes delivered only if the container then reports max
     * upgrade. An item without a container becomes delivered on any release.
     */
    public void release(boolean used){
        if (itemType == QuickShop.coinPanelAnim) return;

        if(container != null)
        {
            if (!used)
            {
                container.setUpgradeLevel(false, -999);
                if(container.isMaxUpgrade())
                {
                    delivered = true;
                }
            }
        }
        else{
            delivered = true;
        }
    }

    public void playExitIdle()
    {
        if (itemType == QuickShop.coinPanelAnim)
        {
            skeleton.setAnimation(coinExitIdleAnim, false);
        }
        else{
            skeleton.setAnimation(exitIdleAnim, false);
        }
    }


    public boolean isDelivered(){
        return delivered;
    }

    /**
     * This is true only when the hitbox under the aim point is named "item_box".
     */
    public boolean hitsItemBox(float aim_x, float aim_y){
        return collision.getHitBoxName(aim_x, aim_y).equals("item_box");
    }

    public void playPress() {
        // With no press animation, the coin panel never reaches QuickShop.onItemClicked through a
        // press completion.
        if (itemType == QuickShop.coinPanelAnim) return;

        skeleton.setAnimation(pressAnim, false);
    }

    public void playEnter() {
        // Skins are applied before enter starts, so the first frame already shows this item's name
        // and picture.
        applySkinSlots();

        if (itemType == QuickShop.coinPanelAnim)
        {
            skeleton.setAnimation(coinEnterAnim, false);
        }
        else{
            skeleton.setAnimation(enterAnim, false);
        }
    }


    /**
     * The draw order is skeleton, then hitbox paint, then text, so the numbers end up on top.
     */
    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch e) {
        SpineSkeleton.render(e, skeleton.skeleton);
        collision.paint(e, Point.ZERO);
        drawValue(e);
        drawCount(e);
    }

    /**
     * The text is centred on its bone at x = boneX - width*scale/2. For example, a width of 40 at
     * a bone scale of 0.5 starts the text 10 units left of the bone. The coin panel draws the coin
     * total at coinBone and other items draw the price at tickBone. A delivered item draws
     * neither.
     */
    public final void drawValue(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch e) {
        if (delivered) return;
        if (itemType == QuickShop.coinPanelAnim)
        {
            GameFont fnt = HUDManager.font;
            String coins = ScoreManager.getTotalCoins() + "";
            float scale = coinBone.getScaleX();
            float width = fnt.getStringWidth(coins);
            float height = fnt.getFontHeight();
            fnt.drawString(e, coins, coinBone.getWorldX() - width * scale / 2.0f, coinBone.getWorldY() - height * scale / 2.0f, scale);
        }
        else{
            GameFont fnt = Game.fontQuaternary;
            String price = this.price + "";
            float scale = tickBone.getScaleX();
            float width = fnt.getStringWidth(price);
            float height = fnt.getFontHeight();
            fnt.drawString(e, price, tickBone.getWorldX() - width * scale / 2.0f, tickBone.getWorldY() - height * scale / 2.0f, scale);
        }
    }
    public final void drawCount(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch e) {
        if (container == null) return;
        GameFont fnt = Game.fontLevelClear;
        // The count shows the level after the next upgrade (upgradeLevel 1 shows "x3"). At max
        // upgrade it shows one less (level 3 shows "x4").
        String level ="x" + (container.upgradeLevel+2);
        if(container.isMaxUpgrade())
            level ="x" + (container.upgradeLevel+1);
        float scale = levelBone.getScaleX();
        float width = fnt.getStringWidth(level);
        float height = fnt.getFontHeight();
        fnt.drawString(e, level, levelBone.getWorldX() - width * scale / 2.0f, levelBone.getWorldY() - height * scale / 2.0f, scale);
    }

    public final void applySkinSlots(){
        if (itemType == QuickShop.coinPanelAnim) return;

        // Attachment names are built from the type's string, e.g. base "tea" gives "tea_itemName"
        // and "tea_item".
        skeleton.skeleton.setAttachment("itemName", itemBaseName + "_itemName");
        skeleton.skeleton.setAttachment("item", itemBaseName + "_item");

        // The "infinite" attachment is cleared for the player4Food type and for every container
        // item.
        if (itemType == QuickShop.player4FoodAnim)
        {
            skeleton.skeleton.setAttachment("infinite", null);
        }
        if (container != null)
        {
            skeleton.skeleton.setAttachment("infinite", null);
        }
    }



    public void applyTickAttachment(){
        // This is called when enter or press completes on an item that is already delivered.
        skeleton.skeleton.setAttachment(tickSlot.getData().getName(), "tick");
    }


    public void update() {
        applySkinSlots();

        skeleton.skeleton.setX(position.getWorldX());
        skeleton.skeleton.setY(position.getWorldY());
        // The skeleton advances before the collision does, so the hitboxes follow this frame's
        // pose.
        skeleton.update();
        collision.update();
    }


    /**
     * The price is a base of 200, or 300 for player4Food, times Player.normalSpeedFactor when ads
     * are removed and Player.speedBoost otherwise; the int cast truncates, e.g. 200 * 1.5 = 300.
     * With a container, the price becomes 250 * speedBoost whatever the ads flag.
     */
    public final void setPriceForType(int itemType) {

        if (itemType == QuickShop.fastCookAnim) {
            price = (int)(200*(Game.isRemoveAdsPurchased ? Player.normalSpeedFactor : Player.speedBoost));        }
        else if (itemType == QuickShop.player4FoodAnim) {
            price = (int)(300*(Game.isRemoveAdsPurchased ? Player.normalSpeedFactor : Player.speedBoost));
        }
        else if (itemType == QuickShop.doubleWaitAnim) {
            price = (int)(200*(Game.isRemoveAdsPurchased ? Player.normalSpeedFactor : Player.speedBoost));
        }
        else {
            price = (int)(200*(Game.isRemoveAdsPurchased ? Player.normalSpeedFactor : Player.speedBoost));
        }


        if(container != null)
        {
            String name = container.info.name;

            {
                price = (int) (250 * Player.speedBoost);
            }
        }
    }

  //  ********************************************** ANIMATION EVENTS **********************************************

    @Override
    public void onAnimationEvent(int skeletonIndex, float frameIndex, String name)
    {

    }

    @Override
    public void onAnimationLoop(int animType, int loopCount)
    {

    }

    @Override
    public void onAnimationComplete(int id) {
        // The coin chain and the regular chain are checked separately, because an id matches at
        // most one of them.
        if (id == coinEnterAnim)
        {
            skeleton.setAnimation(coinEnterIdleAnim, true);
        }
        else if(id == coinExitIdleAnim)
        {
            skeleton.setAnimation(coinExitAnim, true);
        }

        if(id == enterAnim) {
            if (delivered) applyTickAttachment();
            skeleton.setAnimation(enterIdleAnim, true);
        } else if(id == exitIdleAnim) {
            skeleton.setAnimation(exitAnim, true);
        } else if(id == pressAnim) {
            // The tick is checked after onItemClicked returns, so a delivered flag set during that
            // call shows at once.
            QuickShop.onItemClicked(this);
            if (delivered) applyTickAttachment();
        }
    }

  //  ********************************************** ANIMATION EVENTS **********************************************

    /** The list opens: the item enters. */
    public void show() { playEnter(); }

    /** The list closes: the item leaves. */
    public void hide() { playExitIdle(); }

    /** The item box was tapped: the press plays and its completion buys the item. */
    public void onClick() { playPress(); }
}
