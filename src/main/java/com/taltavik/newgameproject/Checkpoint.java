/*
 * Map entity whose collision box is built from the map bounds and tagged to collide only with the
 * player; after creation, its own bounds are copied from that box. It draws the box and a debug
 * label showing its activated flag. When tutorial entities load, it reads the
 * checkpointSwitchToActivate property as a comma-separated list.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Checkpoint extends GameObject {
    public boolean activated;
    public boolean isDeallocating = false;

    public Checkpoint(EntityMapInfo mapInfo) {
        super(358, mapInfo);

        // Created in the constructor so that onAfterCreated can take left, right, top and bottom
        // from it.
        collision = new CollisionBlender(this, mapInfo.bounds);
        collision.setCollisionTag("onlyWithPlayer");
    }

    @Override
    public void onAnimationEvent(int trackId, float position, String label) {

    }

    @Override
    public void onAnimationComplete(int trackId) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onIdle() {
        super.onIdle();
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return super.isInsideRect(rect);
    }

    @Override
    public void updateAnimation() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        collision.paint(g, cameraPos);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g, Point cameraPos) {
        // Shows the flag as text, such as "checkpoint: false", on the first label row.
        drawLabel(g, "checkpoint: " + activated, 0, cameraPos);
    }

    @Override
    public void onAfterCreated() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();

    }


    @Override
    public void onSwitchFloat(Switch_v2 sw, String property, float value) {
    }

    @Override
    public void dispose() {
        // The flag makes a nested dispose call made during super.dispose return at once.
        if (isDeallocating) return;

        isDeallocating = true;
        super.dispose();
        isDeallocating = false;
    }

    public final void applySwitchTarget(DictionaryKeyValue<String, String> p) {
        String switchTagTrigger = p.get("checkpointSwitchToActivate");
        if (switchTagTrigger != null) {
            // The property may list several switch tags separated by commas, for example "a,b"
            // gives two tags.
            String[] tags = switchTagTrigger.split(",");
            float x = this.position.x;
            float y = this.position.y;
        } else {
            float x = this.position.x;
            float y = this.position.y;
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        DictionaryKeyValue<String, String> properties = this.mapInfo.properties;

        applySwitchTarget(properties);
    }

    /**
     * Debug label in red at the entity's position; line 0 is the first row, each further line
     * 20 px lower.
     */
    public void drawLabel(PolygonSpriteBatch g, String text, int line, Point cameraPos) {
        Bitmap.drawStringAtPoint(g, text, position.x, position.y + line * 20, cameraPos);
    }
}
