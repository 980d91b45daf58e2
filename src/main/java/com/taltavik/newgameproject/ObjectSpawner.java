/*
 * Map entity that picks spawn points on a timer, either in the camera view, inside its own bounds,
 * or at its position. The constructor computes bounds from the map bounding box, reads flags and
 * the count from properties, maps names in the objects property to type ids and starts the timer.
 * That order matters because readConfig measures the bounds. Each updateAnimation first removes a
 * counted spawner whose count and children are used up, then, while it is active, calls spawnNext
 * when the timer fires. A switch named activate turns spawning on or off.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Entity that picks spawn points for other objects around a rectangle
 */
public class ObjectSpawner extends GameObject {

    /**
     * Shared by all spawners: clearAttributes drops it without disposing, while releaseAttributes
     * disposes it first.
     */
    public static ConfigrationAttributes cachedAttributes = null;


    /**
     * Interval given to the spawn Timer when the map sets no spawnInterval.
     */
    public int spawnInterval = 2;

    public Timer spawnTimer;

    /**
     * Each flag is set by the mere presence of its property key; hasCount also enables
     * remainingCount.
     */
    public boolean isGlobal, spawnInBounds, spawnSingleObject, hasCount;

    public int totalCount;
    public int remainingCount;

    public int boundsWidth;
    public int boundsHeight;

    public int[] objectIds;

    public boolean isActive = true;
    public Entity targetEntity;
    public Rect spawnRect = new Rect();


    public ObjectSpawner(EntityMapInfo entityMapInfo) {
        super(345, entityMapInfo);

        initBounds(entityMapInfo);

        readConfig(entityMapInfo.properties);

        String identifiedNames = entityMapInfo.properties.get("objects");

        parseObjectNames(identifiedNames);


        spawnTimer.start();
    }

    public static void clearAttributes() {
        cachedAttributes = null;
    }

    public static void releaseAttributes() {
        if (cachedAttributes != null)
            cachedAttributes.dispose();
        cachedAttributes = null;
    }

    @Override
    public void reset() {
        remainingCount = totalCount;
    }
    @Override
    public boolean isVisibleIn(Rect camera) {
        return super.isVisibleIn(camera)|| isGlobal ;
    }
    public int direction = 1;

    public final void initBounds(EntityMapInfo entityMapInfo) {
        // A negative x or y scale flips the spawner and swaps the box's horizontal edges. For
        // example, position.x 100 with a box from -50 to 50 gives left 150 and right 50.
        if (entityMapInfo.scale[0] < 0 || entityMapInfo.scale[1] < 0) {
            direction = -1;
        }
        if (direction == -1) {
            this.left = position.x + entityMapInfo.boundingBox[2];
            this.right = position.x + entityMapInfo.boundingBox[0];

        } else {
            this.left = position.x + entityMapInfo.boundingBox[0];
            this.right = position.x + entityMapInfo.boundingBox[2];
        }
        // Box entries 1 and 3 are the top and bottom offsets, and flipping does not change them.
        this.bottom = position.y + entityMapInfo.boundingBox[3];
        this.top = position.y + entityMapInfo.boundingBox[1];
    }

    public final void parseObjectNames(String identifiedNames) {
        ArrayList<Integer> tempNames = new ArrayList<Integer>();

        // Each comma-separated name is matched by case-insensitive substring. Only names
        // containing enemySmallBugBotCrawler map to 47 and all others are dropped, so objectIds
        // can end up empty.
        String[] splitNames = Utility.splitString(identifiedNames, ",");

        for (String name : splitNames) {
            if(name.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())){
                tempNames.add(47);
            }
        }
        // Copied into an int array sized to the matches, so two matching names give {47, 47}.
        objectIds = new int[tempNames.size()];

        for (int i = 0; i < tempNames.size(); i++) {
            objectIds[i] = (int) tempNames.get(i);
        }

    }

    public final void readConfig(DictionaryKeyValue<String, String> properties) {

        // Integer.parseInt throws on a non-numeric value, which aborts construction.
        if (properties.containsKey("spawnInterval")) {
            spawnInterval = Integer.parseInt(properties.get("spawnInterval"));
        }

        // The value is never read, so a value of false still turns the flag on.
        if (properties.containsKey("isGlobal")) {
            isGlobal = true;
        }

        if (properties.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }

        if (properties.containsKey("spawnSingleObject")) {
            spawnSingleObject = true;
        }

        if (properties.containsKey("count")) {
            hasCount = true;
            // totalCount keeps the original value so that reset can refill remainingCount.
            remainingCount = totalCount = Integer.parseInt(properties.get("count"));
        }


        // Created after spawnInterval is read so the map value takes effect; the size below uses
        // the edges from initBounds, which the constructor runs first.
        spawnTimer = new Timer(spawnInterval);
        boundsWidth = (int) (this.right - this.left);
        boundsHeight = (int) (this.bottom - this.top);
    }

    public final void checkFinished() {
        // Removal needs all three: a count, nothing remaining and no children left. A spawner
        // without a count is never removed here.
        if (!hasCount || remainingCount > 0 || children.size() > 0)
            return;
        setToRemove(true);
        detachFromParent();
    }

    public final void spawnObjectAt(int index) {
        Point objectSpawnPoint = new Point(position.x, position.y);

        if (spawnSingleObject) {
            // In single-object mode, no point is chosen while the last target still exists and is
            // not removed.
            if (targetEntity != null && !targetEntity.isRemoved()) {
                return;
            }
        }


        if (isGlobal) {
            // Global mode puts the point 20 above spawnRect's y, at a random multiple of 25 from
            // its left x.
            CameraController.getCameraRect(spawnRect);
            objectSpawnPoint.x = spawnRect.getX() + (PlatformService.randomInt(32) * 25);
            objectSpawnPoint.y = spawnRect.getY() -20;
        } else if (spawnInBounds) {
            // Measured as the distance between the edges. For left 20 and right 120 this gives 100;
            // for left -30 and right 70 it also gives 100.
            int rectWidth = (int) Math.abs(right - left);
            int rectHeight = (int) Math.abs(bottom - top);
            // Random offset inside the box, measured from left and top.
            objectSpawnPoint.x = left + PlatformService.randomInt(rectWidth);
            objectSpawnPoint.y = top + PlatformService.randomInt(rectHeight);
        }

    }

    public final void spawnNext(int index) {
        if (hasCount) {
            // Counted spawners stop picking once remainingCount reaches 0; uncounted ones pick on
            // every call.
            if (remainingCount > 0) {
                int objectId = objectIds[(int) PlatformService.randomInt(objectIds.length)];
                spawnObjectAt(objectId);
                remainingCount--;
            }
        } else {
            int objectId = objectIds[(int) PlatformService.randomInt(objectIds.length)];

            spawnObjectAt(objectId);
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String id, float value) {
        if (id.equalsIgnoreCase("activate")) {
            // Any value other than exactly 1 deactivates the spawner.
            if (value == 1) {
                isActive = true;
            } else {
                isActive = false;
            }
        }
    }

    @Override
    public void onAnimationEvent(int trackId, float time, String eventLabel) {

    }

    @Override
    public void onAnimationComplete(int trackId) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch c, Point offset) {
        if (Debug.isEnabled) {
            // Debug view: the bounds outline, a grey 50-unit square centred on the spawner and a
            // 6-unit magenta dot at its centre, moved into screen space by offset.
            drawDebugRectangle(c, offset);

            Bitmap.drawFilledRect(c, this.position.x - offset.x - 25, this.position.y - offset.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawFilledRect(c, this.position.x - offset.x - 3, this.position.y - offset.y - 3, 6, 6, 255, 0, 255, 255);

            drawDebugRectangle(c, offset);
        }
    }

    @Override
    public void updateAnimation() {
        saveLastPosition();

        // Runs before the active check, so an exhausted counted spawner is removed even while
        // deactivated.
        checkFinished();

        if (!isActive) {
            return;
        }

        // With no mapped ids there is nothing to pick, and this also keeps the random index below
        // away from an empty array.
        if (objectIds.length <= 0) {
            return;
        }


        // The timer is advanced by healthMultiplier, and each time it reports true one spawn
        // attempt runs.
        if (spawnTimer.update((healthMultiplier))) {
            spawnNext(PlatformService.randomInt(objectIds.length));
        }

        updateChildrenPositions();
    }

    @Override
    public void onAfterCreated() {

        try {
            // Recentres the bounds on the current position using the size measured in readConfig.
            // Integer division rounds odd sizes, so width 101 gives 50 on each side.
            this.left = this.position.x - (this.boundsWidth / 2);
            this.right = this.position.x + (this.boundsWidth / 2);
            this.top = this.position.y - (this.boundsHeight / 2);
            this.bottom = this.position.y + (this.boundsHeight / 2);
        } catch (Exception e) {
            Debug.log("ID ................ " + typeId);
            e.printStackTrace();
        }


    }

    public boolean isDestroying = false;

    @Override
    public void dispose() {

        // The flag blocks a nested dispose while the releases below and super.dispose run.
        if (isDestroying) {
            return;
        }

        isDestroying = true;


        // Disposes the timer and the target entity and clears the rect, nulling each before the
        // base class disposes.
        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;
    
        objectIds = null;
        if (targetEntity != null) {
            targetEntity.dispose();
        }
        targetEntity = null;
        if (spawnRect != null) {
            spawnRect.clear();
        }
        spawnRect = null;

        super.dispose();
        isDestroying = false;
    }

    @Override
    public void deallocate() {

    }


}
