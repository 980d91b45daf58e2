/*
 * Runs a step-by-step tutorial over a GUI view and draws it as an overlay. update starts the first
 * step, each tap consumed by onTap moves to the next step, and finish runs after the last message.
 * Each frame, render dims the view, frames the step's target entity from the polygon map, and
 * wraps the message inside a box, colouring words found in highlightWords. deallocate marks the
 * tutorial finished, so from then on both rendering and taps return early.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A step-by-step tutorial over a GUI view: each step frames one entity of the GUI map and shows a
 * message at the bottom, the listed words in their colours. A tap goes to the next step; after
 * the last one the tutorial is done (for the crate tutorials, id 10035, that is saved in the
 * profile). stepIndex -1 means "before the first step".
 */
public class GameTutorial {
    public static final int CRATE_TUTORIAL_ID = 10035;

    public int id;
    /**
     * These three arrays are indexed by step, while highlightWords pairs with wordColors by index.
     * targetEntityNames may be shorter than messages, and later steps then show no frame.
     */
    public String[] targetEntityNames;
    public String[] messages;
    public String[] highlightWords;
    public Color[] wordColors;
    public int stepIndex = -1;
    public boolean finished;

    public GameTutorial(int id, String[] targetEntityNames, String[] messages, String[] highlightWords, Color[] wordColors) {
        this.id = id;
        this.targetEntityNames = targetEntityNames;
        this.messages = messages;
        // Null word or colour lists become empty arrays, so colorOf can loop without checking for
        // null.
        this.highlightWords = highlightWords == null ? new String[0] : highlightWords;
        this.wordColors = wordColors == null ? new Color[0] : wordColors;
    }

    public boolean isActive() {
        // This is false before the first update (step -1) and again once finished, so render and
        // onTap do nothing then.
        return !finished && stepIndex >= 0 && stepIndex < messages.length;
    }

    public void update() {
        // The first update moves to step 0, so taps that arrive before it are passed on to the
        // view.
        if (!finished && stepIndex < 0) {
            stepIndex = 0;
        }
    }

    /** Any tap while a step shows goes to the next step and is not passed on. */
    public boolean onTap(int x, int y) {
        if (!isActive()) {
            return false;
        }
        // With 3 messages, taps move the step 0→1→2→3, and reaching 3 finishes the tutorial.
        stepIndex++;
        if (stepIndex >= messages.length) {
            finish();
        }
        return true;
    }

    public void finish() {
        finished = true;
        if (id == CRATE_TUTORIAL_ID) {
            // The first time this tutorial completes it marks the common crate tutorial as shown;
            // every later completion marks the rare one. The profile is then saved.
            if (!PlayerProfile.commonCrateTutorialShown) {
                PlayerProfile.commonCrateTutorialShown = true;
            } else {
                PlayerProfile.rareCrateTutorialShown = true;
            }
            PlayerProfile.save();
        }
    }

    public Entity target() {
        if (targetEntityNames == null || stepIndex >= targetEntityNames.length || PolygonMap.entityMap == null) {
            return null;
        }
        return PolygonMap.entityMap.get(targetEntityNames[stepIndex]);
    }

    public Color colorOf(String word) {
        // Non-letters are stripped and the comparison ignores case, so "Coins," matches "coins".
        // The first match with a colour wins, and any other word is white.
        String clean = word.replaceAll("[^A-Za-z]", "");
        for (int i = 0; i < highlightWords.length; i++) {
            if (highlightWords[i].equalsIgnoreCase(clean) && i < wordColors.length && wordColors[i] != null) {
                return wordColors[i];
            }
        }
        return Color.WHITE;
    }

    public void render(PolygonSpriteBatch batch) {
        if (!isActive()) {
            return;
        }
        float w = GameManager.viewWidth;
        float h = GameManager.viewHeight;
        Bitmap.drawFilledRect(batch, 0, 0, w, h, 0, 0, 0, 110);
        Entity target = target();
        if (target != null) {
            // A 180×180 frame, 6 units thick and centred on the target's position, drawn as four
            // rectangles.
            float x = target.position.x - 90;
            float y = target.position.y - 90;
            Bitmap.drawFilledRect(batch, x, y, 180, 6, 255, 220, 0, 255);
            Bitmap.drawFilledRect(batch, x, y + 174, 180, 6, 255, 220, 0, 255);
            Bitmap.drawFilledRect(batch, x, y, 6, 180, 255, 220, 0, 255);
            Bitmap.drawFilledRect(batch, x + 174, y, 6, 180, 255, 220, 0, 255);
        }
        Bitmap.drawFilledRect(batch, 40, h - 170, w - 80, 130, 30, 20, 10, 230);
        GameFont font = Game.fontGameplay;
        if (font == null) {
            // Without the gameplay font the message is drawn unwrapped and uncoloured, and the
            // continue hint is skipped.
            Bitmap.drawString(batch, messages[stepIndex], 60, h - 140);
            return;
        }
        // Words wrap inside the box; highlighted ones take their colour.
        float scale = 0.7f;
        float x = 60;
        float y = h - 160;
        String[] words = messages[stepIndex].split(" ");
        for (int i = 0; i < words.length; i++) {
            float width = font.getStringWidth(words[i] + " ") * scale;
            // A word that would cross the right margin moves to the next line at the left margin,
            // one scaled line height further on.
            if (x + width > w - 60) {
                x = 60;
                y += font.getLineHeight() * scale;
            }
            Color c = colorOf(words[i]);
            // Colour components run from 0 to 1, so they are scaled to 0–255 for drawString.
            font.drawString(words[i], batch, x, y, (int) (c.r * 255), (int) (c.g * 255), (int) (c.b * 255), 255, scale);
            x += width;
        }
        font.drawString("Tap to continue", batch, w - 260, h - 70, 200, 200, 200, 255, 0.5f);
    }

    /**
     * Messages are kept, but finished is set, so isActive stays false afterwards.
     */
    public void deallocate() {
        targetEntityNames = null;
        highlightWords = null;
        wordColors = null;
        finished = true;
    }
}
