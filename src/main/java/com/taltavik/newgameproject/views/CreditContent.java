/*
 * Single centred line of uppercased credits text. Layout gives it a height of one font line plus
 * the shared spacing, and draw centres it horizontally at the y position set by layout. The font
 * and spacing are static and must be set through configure first.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.Locale;

public class CreditContent extends CreditComponent {

    public static GameFont font;
    public static int spacing;

    public String title;

    public static void initialize(){

    }

    public CreditContent(String title){
        this.title =title.toUpperCase(Locale.ENGLISH);
    }

    public static void deallocate(){
        font = null;
    }

    public static void reset() {
        font = null;
        spacing = 0;
    }

    public static void configure(GameFont font, int spacing) {
        CreditContent.font = font;
        CreditContent.spacing = spacing;
    }

    public boolean disposing = false;

    @Override
    public void dispose(){

        // The guard makes a nested call during super.dispose return at once instead of disposing
        // twice.
        if (disposing) {
            return;
        }

        disposing = true;

        super.dispose();

        disposing = false;

    }

    @Override
    public void draw(PolygonSpriteBatch canvas) {

        // Uses integer division, so odd widths round down: view width 800 and text width 201 give
        // 400 - 100 = 300.
        int x = GameManager.viewWidth / 2 - getFont().getStringWidth(title) / 2;

        getFont().drawString(title, canvas, x, (int) getY(), 255, 255, 255, 255);

    }

    @Override
    public void layout(float top) {

        this.top = top;

        // With line height 30 and spacing 8, the entry occupies 38 units and bottom becomes top +
        // 38.
        float offset = getFont().getLineHeight() + spacing;

        bottom = this.top + offset;

    }

    public GameFont getFont() {
        return font;
    }

}
