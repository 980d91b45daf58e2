/*
 * A game object that follows its parent entity and tracks that parent's health. On each animation
 * update it eases a smoothed health value toward the parent's health, fades its alpha if fading is
 * enabled, and snaps to a parent bone when one is set. Visibility and bounds tests defer to the
 * parent, and a "visible" switch message can hide or show it. Its behaviour flags come from
 * per-map attributes, falling back to a shared CSV config that is loaded once. drawEntity stops
 * early when the bar is hidden or the parent is dead and drained, and draws a debug marker when
 * debugging is enabled.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SmallHealthBar extends GameObject {

    /**
     * Shared by every instance and filled by loadConfig; it supplies values for attributes the map
     * entry leaves out.
     */
    public static ConfigrationAttributes sharedAttributes;
    public boolean fadesOut, rotatesWithParentBone, ignoresParentBoneScale, rotatesWithParent;

    public Timer fadeTimer;
    /**
     * updateFade moves alpha toward targetAlpha through Utility.lerp with factor 0.1, and the
     * result is truncated to an int.
     */
    public int alpha = 255, targetAlpha;
    /**
     * Holds the parent's health from the previous updateFade so that a change can be detected.
     */
    public float lastHealth;
    public float smoothedHealth;

    public static void loadConfig() {
        // Repeat calls from later constructors return here, so the CSV is read only once.
        if (sharedAttributes != null) return;
        sharedAttributes = new ConfigrationAttributes("Configs/GameObjects/SmallHealthBar.csv");
    }


    /**
     * loadConfig must run before readAttributes, because getAttribute reads
     * sharedAttributes.attributes.
     */
    public SmallHealthBar(EntityMapInfo mapInfo) {
        super(357, mapInfo);
        loadConfig();
        BitmapCacher.loadHealthBarBitmaps();
        readAttributes();
        fadeTimer = new Timer(1f);
        alpha = 255;
    }

    public SmallHealthBar() {
        super(357);
        loadConfig();
        BitmapCacher.loadHealthBarBitmaps();
        readAttributes();
        fadeTimer = new Timer(1f);
        alpha = 255;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return parent.isVisibleIn(rect);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String key) {

    }

    @Override
    public void onAfterCreated() {
        // Sets a 200-by-200 box centred on the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;

    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    public void onDeactivated() {

    }

    @Override
    public void onChildAdded(int index, Entity child) {

    }

    public final void syncWithParentBone() {
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();

        if (rotatesWithParentBone)
            rotation = parentBone.getRotation();
        if (!ignoresParentBoneScale)
            setScaleXY(parentBone.getScaleX(), parentBone.getScaleY());

    }

    // Shows the bar again whenever the parent's health changes and fades it out once the timer runs out
    public final void updateFade() {
        // A rise or a drop restarts the timer and forces full opacity. On the first update
        // lastHealth is 0, so a parent with health set also triggers this.
        if (lastHealth != parent.health) {
            fadeTimer.activate();
            alpha = 255;
            targetAlpha = 255;
        }
        alpha = (int) Utility.lerp(alpha, targetAlpha, 0.1f);

        // When the timer reports expiry, targetAlpha drops to 0 and the lerp above eases alpha
        // out.
        if (fadeTimer.update(healthMultiplier)) {
            targetAlpha = 0;
        }
        lastHealth = parent.health;
    }

    public final String getAttribute(String name) {
        // A map value wins over the shared CSV value for the same name.
        return mapInfo.attributes.getOrDefault(name, sharedAttributes.attributes.get(name));
    }

    public final void readAttributes() {
        // Boolean.parseBoolean returns false for null or non-"true" text, so a missing key leaves
        // rotation with the bone on.
        rotatesWithParentBone = !Boolean.parseBoolean(getAttribute("dontRotateWithParentBone"));
        ignoresParentBoneScale = Boolean.parseBoolean(getAttribute("ignoreParentBoneScale"));
        rotatesWithParent = !Boolean.parseBoolean(getAttribute("dontRotateWithParent"));
        // Without a "visible" attribute reading true, the bar starts hidden.
        hidden = !Boolean.parseBoolean(getAttribute("visible"));
        Boolean.parseBoolean(getAttribute("bossBar"));
        fadesOut = Boolean.parseBoolean(getAttribute("fadeOutBar"));
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return parent.isInsideRect(rect);
    }

    @Override
    public void onSwitchString(Switch_v2 _switch, String method, String parameter) {
        if (method.equalsIgnoreCase("visible")) {
            hidden = !parameter.equalsIgnoreCase("true");
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        if (parent == null || parent.hidden || hidden)
            return;
        // Once the parent is dead, nothing is drawn after the smoothed value has drained to 0.1 or
        // below.
        if (smoothedHealth <= 0.1f && parent.health <= 0)
            return;

        float x = position.x - cameraPos.x;
        float y = position.y - cameraPos.y;

        float scaleX = getScaleX();
        float scaleY = getScaleY();
        float maxHealth = parent.maxHealth;
        if (Debug.enabled)
            Bitmap.drawColoredMarker(g, position.x,  position.y, cameraPos, ColorRGBA.debugColor);
    }



    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPos) {
        super.drawOverlay(g, cameraPos);
        Bitmap.drawPoint(g, position.x - cameraPos.x, position.y - cameraPos.y, ColorRGBA.debugColor);
    }

    @Override
    public void deallocate() {

    }

    public void onRemoved() {

    }

    @Override
    public void updateAnimation() {
        smoothHealth();
        if (fadesOut)
            updateFade();

        if (parentBone != null) {
            syncWithParentBone();
        }
    }

    public final void smoothHealth() {
        float health = parent.health;
        // The rate doubles to 0.1 once health reaches zero, so the bar empties faster after death.
        float rate = health <= 0 ? 0.1f : 0.05f;
        smoothedHealth = Utility.lerp(smoothedHealth, health, rate * healthMultiplier);
    }

    @Override
    public void moveBy(float dx, float dy, float dZ, float originX, float originY) {
        if (dZ == 0 && dy == 0 && dx == 0)
            return;
        // Bars attached to a bone are placed by syncWithParentBone instead.
        if (parentBone != null) return;
        saveLastPosition();

        position.x += dx;
        position.y += dy;

        // Rotates the bar around its parent's position
        if (rotatesWithParent) {
            float xPrime = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, originX, originY);
            float yPrime = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, originX, originY);
            // The position is shifted by the gap between the rotated point and the translated
            // position.
            float dXPrime = xPrime - position.x;
            float dYPrime = yPrime - position.y;
            rotation += dZ;
            position.x += dXPrime;
            position.y += dYPrime;
        }

        // Keeps the spatial tree in step with the new position.
        if (PolygonMap.getInstance() != null && gameObject != null)
            PolygonMap.getInstance().objectTree.update(this);

        // Runs last so children are placed from the final position.
        updateChildrenPositions();
    }
}
