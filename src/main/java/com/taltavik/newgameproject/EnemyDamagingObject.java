/*
 * Defines an invisible enemy that deals environmental damage through a collision box built from
 * its map bounds. All instances share one static set of CSV defaults, loaded on first use.
 * Per-object map attributes override those defaults, for hit points and damage and also for string
 * settings such as the animation name. The constructor runs in a fixed order: bounds, config,
 * animation, and then the collision box, which collision updates and debug drawing rely on.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EnemyDamagingObject extends Enemy {

    /**
     * Shared by all instances until releaseConfig clears it; the next loadConfig then reads the
     * CSV again.
     */
    public static ConfigrationAttributes configAttributes;
    public boolean deallocating = false;

    public EnemyDamagingObject(EntityMapInfo mapInfo) {
        super(351, mapInfo);
        // The first rotation component sets z, and the sign of the horizontal scale sets the
        // facing.
        this.z = mapInfo.rotation[0];
        facingDirection = Utility.getSign(mapInfo.scale[0]);
        setBoundsFromMapInfo(mapInfo);
        // Must come before createAnimation, because getConfigString and the hit-point defaults
        // read configAttributes.
        loadConfig();
        applyConfig(mapInfo.attributes);
        createAnimation();
        onAfterCreated();
        // Hidden but never culled, so its logic and collisions keep running off screen.
        this.isVisible = false;
        this.isCulled = false;
    }

    public static void releaseConfig() {
        // Disposes the shared defaults for every instance, not only this one.
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;

    }

    public final void applyConfig(DictionaryKeyValue<String, String> attributes) {

    }

    public final void setBoundsFromMapInfo(EntityMapInfo mapInfo) {
        left = position.x + mapInfo.bounds[0];
        right = position.x + mapInfo.bounds[2];
        top = position.y + mapInfo.bounds[1];
        bottom = position.y + mapInfo.bounds[3];
    }

    public void createAnimation() {
        animation = new Animation() {
            @Override
            public int getHeight() {
                return (int)(bottom-top);
            }

            @Override
            public int getWidth() {
                return (int)(right-left);
            }

            @Override
            public void deallocate() {

            }

            @Override
            public void setAnimation(int frameSequenceId, boolean loopAnimation, int bulletType) {

            }

            @Override
            public void update() {

            }

            @Override
            public void setFrame(int frameIndex) {

            }
        };
        initCollisionBlender();
    }

    public void loadConfig() {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");

        // The config value is turned into text and parsed back, so the map attribute wins whenever
        // it is present. Health and maxHealth start equal.
        health = maxHealth = Float.parseFloat(mapInfo.attributes.getOrDefault("HP", "" + configAttributes.hp));
        damage = Float.parseFloat(mapInfo.attributes.getOrDefault("damage", "" + configAttributes.damage));

        String animationPath = getConfigString("animationName");
        // Loads the resource named by the map's "animationName", or by the CSV's when the map has
        // none.
        PlatformService.loadResource(animationPath);
    }

    public String getConfigString(String key) {
        // Looks in the map attributes first and falls back to the shared CSV attributes;
        // loadConfig must have run first.
        return mapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key));
    }

    public final void initCollisionBlender() {
        // Uses the raw map bounds, which are relative offsets, and a "environmentalDamage" tag.
        // createAnimation calls this, so collision exists before updateCollisions or
        // drawCollisions use it.
        collision = new CollisionBlender(this, mapInfo.bounds);
        collision.setCollisionType("environmentalDamage");
    }


    @Override
    public void onEntityContact(Entity me, float damage) {
        // Acts only when the contacting entity's spawnedCount is exactly 2, and then registers
        // this object with it under id 12.
        if (me.spawnedCount == 2) {
            me.onChildAdded(12, this);
        }
    }

    @Override
    public void onAfterLogic() {

    }

    @Override
    public void handleCinematicEvent(String eventName, String[] args, Cinematic cinematic) {

    }

    @Override
    public void onPlayerEvent(int playerID) {
    }

    @Override
    public void updateMovement() {

    }

    @Override
    public void updateCollisions() {
        collision.update();
    }

    @Override
    public void drawCollisions(PolygonSpriteBatch g, Point cameraPosition) {
        collision.draw(g, cameraPosition);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPosition) {
        // Outlines the bounds in screen space as a debug overlay, the same way EmptyObject does.
        Bitmap.drawLineSimple(g, left - cameraPosition.x, top - cameraPosition.y, left - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSimple(g, left - cameraPosition.x, top - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 0, 255, 255);

        Bitmap.drawLineSimple(g, left - cameraPosition.x, bottom - cameraPosition.y, right - cameraPosition.x, bottom - cameraPosition.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSimple(g, right - cameraPosition.x, bottom - cameraPosition.y, right - cameraPosition.x, top - cameraPosition.y, 3, 255, 0, 255, 255);

    }

    @Override
    public void onSwitchFloat(Switch_v2 switchInstance, String paramName, float paramValue) {
        if (paramName.equalsIgnoreCase("remove")) {
            // A value of exactly 1 marks the object for removal, and any other value clears the
            // mark.
            this.setToRemove((paramValue == 1));
        }
    }

    @Override
    public void onAfterCreated() {
        setBoundsFromMapInfo(mapInfo);
    }

    @Override
    public void dispose() {
        // Guard against re-entrant disposal
        if (deallocating) return;
        // Blocks a nested dispose while super.dispose runs. Resetting the flag afterwards lets a
        // later separate call run again.
        deallocating = true;
        super.dispose();
        deallocating = false;
    }

}
