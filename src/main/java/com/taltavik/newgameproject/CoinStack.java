/*
 * World entity that plays one of four random coin-stack animations. Once its animation reports an
 * event on track 16, it spawns HUD coins at its position each time a timer built with 0.04 fires.
 * When coinCount reaches zero, it stops the timer and marks itself for removal.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CoinStack extends GameObject {

    public Timer dropTimer;
    public int coinCount;
    public static String[] stackAnimNames = {"coinStack1", "coinStack2", "coinStack3", "coinStack4"};

    public CoinStack(float x, float y, int coinCount, boolean hasX2Bonus) {
        super(359);
        position.set(x, y);

        this.coinCount = coinCount;
        dropTimer = new Timer(0.04f);
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);

        // A random index from 0 to 3 picks the stack animation, which plays once.
        animation.setAnimation(PlatformService.stringToId(stackAnimNames[PlatformService.getRandom(stackAnimNames.length)]), false, 1);

        if (hasX2Bonus) {
            // The x2 attachment is shown only when the bonus flag is set.
            animation.spineSkeleton.skeleton.setAttachment("x2", "x2");
        }

        DebugScreenDisplay.showDebugMessage("coins " + coinCount, 2500);
        baseDepth = 100;
    }

    // convenience helper to create and register the coinstack with PolygonMap
    public static CoinStack createAtPosition(float x, float y, boolean hasX2Bonus) {
        // Always starts with four coins and adds the stack straight to the map's entity list.
        CoinStack cs = new CoinStack(x, y, 4, hasX2Bonus);
        PolygonMap.getInstance().entities.add(cs);
        return cs;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String label) {
        if (trackIndex == 16) {
            dropTimer.start(true);
        }
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(g, animation.spineSkeleton.skeleton, cameraPosition);
    }


    @Override
    public void updateAnimation() {
        // drop one coin each time the timer fires
        if (dropTimer.update()) {
            coinCount--;
            Coin.spawnAt(position.x, position.y);
            // Checked after the decrement, so a count of 4 spawns exactly four coins before the
            // stack removes itself.
            if (coinCount == 0) {
                dropTimer.deactivate();
                setToRemove(true);
            }
        }

        setScale(0.2f);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.advanceFrame();
    }
}
