/*
 * A map entity that draws nothing and watches its child count. Once the configured condition on
 * that count holds, it activates its trigger switch and flags itself for removal. The constructor
 * reads the condition and the removeChildrenOnDie flag from the map properties and sets the
 * bounds. loadTutorialEntities records the starting child count, and each updateAnimation follows
 * the parent bone, if any, before testing the condition.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.esotericsoftware.spine.Bone;

/**
 * **An Entity which releases reward when some number of the entity attached to it, die.**
 **/
public class RewardBasket extends GameObject{

    public Point anchorPoint;
    public Switch_v2 triggerSwitch;
    public int triggerCondition;
    public int initialChildCount;
    public boolean removeChildrenOnDie;
    public boolean isReleasing = false;

    public RewardBasket(int type, EntityMapInfo pMapInfo) {
        super(type, pMapInfo);
        initialize();

        loadProperties(pMapInfo);
        setBoundsFromMap(pMapInfo);

    }

    /**
     * Bounds are offsets from position in the order left, top, right, bottom: position (100, 200)
     * with bounds [-50, -30, 50, 30] gives left 50, right 150, top 170, bottom 230.
     */
    public final void setBoundsFromMap(EntityMapInfo pMapInfo) {
        left    = position.x + pMapInfo.bounds[0];
        right   = position.x + pMapInfo.bounds[2];

        top     = position.y + pMapInfo.bounds[1];
        bottom  = position.y + pMapInfo.bounds[3];
    }


    /**
     * Loads properties from EntityMapInfo
     * @param pMapInfo The EntityMapInfo object
     */
    public final void loadProperties(EntityMapInfo pMapInfo) {

        // Only these two strings select a mode; any other value leaves triggerCondition at 0, for
        // which isConditionMet never returns true.
        String triggerCondition = pMapInfo.properties.getOrDefault("triggerCondition","zeroChildren");
        if (triggerCondition.equals("zeroChildren"))
            this.triggerCondition = 1;
        else if (triggerCondition.equals("reduceChildren"))
            this.triggerCondition = 2;


        // A missing property means true; parseBoolean turns any text other than a case-insensitive
        // true into false.
        this.removeChildrenOnDie = Boolean.parseBoolean(pMapInfo.properties.getOrDefault("removeChildrenOnDie","true"));

    }

    /**
     * Returns {@code true} if condition to release is met
     * @return {@code true} or {@code false}
     */
    public final boolean isConditionMet() {

        // && binds before ||, so this reads as (mode 1 and no children) or (mode 2 and fewer
        // children than at the start). With initialChildCount 3, mode 2 is met once one child is
        // gone, and mode 1 only when all three are.
        if (triggerCondition == 1 && children.size() == 0 || triggerCondition == 2 && children.size() < initialChildCount)
            return true;

        return false;
    }



    @Override
    public void postUpdate() {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        // Taken after super has loaded the children, so mode 2 compares against the count as
        // loaded.
        initialChildCount = children.size();
    }


    @Override
    public void updateAnimation() {

        // Follow the parent bone
        if(parentBone != null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            z = parentBone.getRotation();
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // Without a switch, the player controller is reset and an error is shown; the basket is
        // flagged for removal either way.
        if (isConditionMet()) {
            if (triggerSwitch == null) {
                ViewGameplay.playerQuery.getController().reset();
                GameError.showError(entityName + ": Switch Missing", 1);
            }else
            {
                triggerSwitch.activate();
            }

            setToRemove(true);
        }

    }

    @Override
    public void updateLogic() {

    }




    public void initialize(){

    }

    @Override
    public void drawEntity(PolygonSpriteBatch _g, Point _cameraOffset) {

    }



    @Override
    public void deallocate() {

    }

    /**
     * Moves the entity by offset, keeping its position relative to the parent
     */
    @Override
    public void moveBy(float _moveX, float _moveY, float _moveZ, float _respectX, float _respectY) {
        if ( _moveX==0 && _moveY==0  && _moveZ==0) {
            return;
        }

        saveLastPosition();

        position.x += _moveX;
        position.y += _moveY;

        //Code for rotating item around its parent
        float rotatedX = Utility.getRotatedX(parent.position.x, parent.position.y, position.x, position.y, _respectX, _respectY);
        float rotatedY = Utility.getRotatedY(parent.position.x, parent.position.y, position.x,position.y, _respectX, _respectY);


        // rotatedX and rotatedY are the moved position turned about the parent's position by the
        // respect values, and adding the difference sets position to them; parent must be non-null
        // here.
        position.x += (rotatedX - position.x);
        position.y += (rotatedY - position.y);

        z += _moveZ;

        // The entity grid is refreshed only when a map exists and gameObject is set, and this
        // happens before the children are moved to follow.
        if (PolygonMap.getInstance() != null) {
            if (gameObject != null) {
                PolygonMap.getInstance().entityGrid.update(this);
            }
        }

        updateChildrenPositions();
    }

    @Override
    public void dispose() {
        // isReleasing stops a dispose call made while this one is still running from releasing the
        // switch and anchor twice; it is cleared again at the end.
        if (isReleasing) {
            return;
        }
        isReleasing = true;

        if (triggerSwitch != null)
            triggerSwitch.dispose();
        triggerSwitch = null;

        if (anchorPoint != null)
            anchorPoint.dispose();
        anchorPoint = null;

        super.dispose();

        isReleasing = false;
    }



    @Override
    public void removeAllChildren() {
        // With removeChildrenOnDie false this does nothing, and the children stay in place.
        if (removeChildrenOnDie)
            super.removeAllChildren();
    }



}
