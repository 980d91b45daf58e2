package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * The health bar of an entity (map attribute "showHPBar" = "primary", "secondary",
 * "onActivation", or any other type for a bar drawn at the entity). Primary and secondary bars
 * are handed to the gameplay view (ViewGameplay.healthBar / secondHealthBar) and drawn in the HUD
 * by render(); the others are drawn in the world by draw(). It shows entity.health / maxHealth,
 * eases towards it, and may fade out while the health does not change.
 */
public class HealthBar {
    /** Frames a fading bar stays fully visible after the last health change. */
    public static final int VISIBLE_FRAMES = 120;
    /** Height above the entity position of a bar without a bone. */
    public static final float OFFSET_Y = 80f;
    public static final float HUD_SCALE = 2f;

    public Entity entity;
    public String type;
    public int displayMode;
    public boolean fadeOut;
    public boolean hidden;
    /** The entity position the bar follows when it has no bone. */
    public Point position;
    public Bone attachBone;

    public float displayedHealth;
    public float lastHealth;
    public int alpha = 255;
    public int visibleFrames = VISIBLE_FRAMES;

    public HealthBar(Entity owner, String type, Point pos) {
        this(owner, type, pos, null);
    }

    public HealthBar(Entity owner, String type, Point pos, Bone attach) {
        this.entity = owner;
        this.type = type == null ? "" : type;
        this.position = pos;
        this.attachBone = attach;
        this.displayMode = modeOf(this.type);
        BitmapCacher.loadSmallHealthBar();
        if (owner != null) {
            displayedHealth = owner.health;
            lastHealth = owner.health;
        }
    }

    public static int modeOf(String type) {
        if (type.equalsIgnoreCase("primary")) return Constants.SHOW_HP_BAR.primary;
        if (type.equalsIgnoreCase("secondary")) return Constants.SHOW_HP_BAR.secondary;
        if (type.equalsIgnoreCase("onActivation")) return Constants.SHOW_HP_BAR.onActivation;
        return 0;
    }

    /** An onActivation bar becomes primary (secondary when the view's primary slot is taken). */
    public void prepareTransfer() {
        if (displayMode == Constants.SHOW_HP_BAR.onActivation) {
            displayMode = com.taltavik.newgameproject.views.ViewGameplay.healthBar == null
                    ? Constants.SHOW_HP_BAR.primary : Constants.SHOW_HP_BAR.secondary;
        }
        hidden = false;
    }

    public void attachTo(Bone bone) {
        this.attachBone = bone;
    }

    public float getFraction() {
        if (entity == null || entity.maxHealth <= 0) return 0;
        return Math.max(0, Math.min(1, displayedHealth / entity.maxHealth));
    }

    public void update() {
        if (entity == null) return;
        float health = entity.health;
        displayedHealth += (health - displayedHealth) * (health <= 0 ? 0.1f : 0.2f);
        if (health != lastHealth) {
            lastHealth = health;
            alpha = 255;
            visibleFrames = VISIBLE_FRAMES;
        } else if (fadeOut) {
            if (visibleFrames > 0) {
                visibleFrames--;
            } else if (alpha > 0) {
                alpha = Math.max(0, alpha - 8);
            }
        }
    }

    /** Draws a world bar at its bone or above its entity. */
    public void draw(PolygonSpriteBatch batch, Point cam) {
        if (hidden || entity == null || alpha <= 0) return;
        if (displayMode == Constants.SHOW_HP_BAR.primary || displayMode == Constants.SHOW_HP_BAR.secondary) return;
        float x, y;
        if (attachBone != null) {
            x = attachBone.getWorldX();
            y = attachBone.getWorldY();
        } else if (position != null) {
            x = position.x;
            y = position.y - OFFSET_Y;
        } else {
            return;
        }
        drawBar(batch, x - cam.x, y - cam.y, 1f);
    }

    /** Draws a HUD bar: primary at the top centre, secondary under it. */
    public void render(PolygonSpriteBatch batch) {
        if (hidden || entity == null) return;
        float y = displayMode == Constants.SHOW_HP_BAR.secondary ? 90 : 50;
        drawBar(batch, GameManager.viewWidth / 2f, y, HUD_SCALE);
    }

    /** Draws the bar centred on (cx, cy). */
    private void drawBar(PolygonSpriteBatch batch, float cx, float cy, float scale) {
        Bitmap bar = BitmapCacher.smallHealthBarBitmap;
        Bitmap fill = BitmapCacher.smallHealthFillBitmap;
        Bitmap outline = BitmapCacher.smallHealthOutlineBitmap;
        float fraction = getFraction();
        if (bar == null || fill == null) {
            float w = 60 * scale, h = 8 * scale;
            Bitmap.drawFilledRect(batch, cx - w / 2, cy - h / 2, w, h, 40, 40, 40, alpha);
            Bitmap.drawFilledRect(batch, cx - w / 2, cy - h / 2, w * fraction, h, 220, 40, 40, alpha);
            return;
        }
        float w = bar.getWidth() * scale;
        float h = bar.getHeight() * scale;
        float left = cx - w / 2;
        float top = cy - h / 2;
        Bitmap.drawTextureRegion(batch, bar, left, top, -1, -1, -1, -1, 255, 255, 255, alpha, 0, 0, 0, scale, scale);
        int fillW = (int) (fill.getWidth() * fraction);
        if (fillW > 0) {
            Bitmap.drawTextureRegion(batch, fill, left, top, 0, 0, fillW, fill.getHeight(), 255, 255, 255, alpha, 0, 0, 0, scale, scale);
        }
        if (outline != null) {
            Bitmap.drawTextureRegion(batch, outline, left, top, -1, -1, -1, -1, 255, 255, 255, alpha, 0, 0, 0, scale, scale);
        }
    }

    /** Drops the references to the entity and the bone. */
    public void release() {
        entity = null;
        attachBone = null;
        position = null;
    }

    public void dispose() {
        release();
    }
}
