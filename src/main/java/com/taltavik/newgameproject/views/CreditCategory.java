/*
 * Heading entry in a credits list that owns a list of child credit components, stacks them under
 * its title in layout, and draws the title and then each child. The font and item spacing are
 * static, so they are shared by every category and must be set through configure before layout or
 * draw is called. Layout has to run before draw so each child has a position to draw at. Dispose
 * disposes every non-null child, then drops the list, so the category cannot be used after that.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.Locale;

public class CreditCategory extends CreditComponent {
    /**
     * Shared by all categories; reset and deallocate set it to null, so draw and layout fail until
     * configure runs again.
     */
    public static GameFont font;
    public static int itemSpacing;

    public ArrayList<CreditComponent> children = new ArrayList<>();
    public String title;

    public CreditCategory(String title){
        // Uppercasing with Locale.ENGLISH keeps the title the same on any device locale, for
        // example avoiding the Turkish dotted and dotless i mapping.
        this.title =title.toUpperCase(Locale.ENGLISH);
    }

    public static void initialize() {

    }

    public static void deallocate(){
        font = null;
    }

    public static void reset() {
        font = null;
        itemSpacing = 0;
    }

    public static void configure(GameFont font, int itemSpacing) {
        CreditCategory.font = font;
        CreditCategory.itemSpacing = itemSpacing;
    }

    public boolean disposing = false;

    @Override
    public void dispose(){

        // The flag stops a second, nested dispose from walking the children again while the first
        // is still running.
        if (disposing) {
            return;
        }

        disposing = true;

        if (children != null) {

            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    children.get(i).dispose();
                }
            }

            children.clear();

        }

        // After this, add, draw and layout would dereference a null list, so a disposed category
        // must not be reused.
        children = null;

        super.dispose();

        disposing = false;

    }

    @Override
    public void add(CreditComponent component) {
        children.add(component);
    }

    @Override
    public void draw(PolygonSpriteBatch canvas) {

        // Centres the title, drawn at 1.1x, on GameManager.viewWidth / 2. For example, 800 and
        // width 200 give 400 - 110 = 290.
        int x = (int) (GameManager.viewWidth / 2 - getFont().getStringWidth(title) * 1.1f / 2.0f);

        getFont().drawStringScaled(title, canvas, x, (int) getY(), 255, 255, 255, 255, 1.1f);

        for (int i = 0; i < children.size(); i++) {
            getChild(i).draw(canvas);
        }
    }

    @Override
    public void layout(float top) {

        this.top = top;

        // The first child starts one title line plus itemSpacing below top; with top 100, line
        // height 30 and spacing 10 it is laid out at 140.
        float offsetY = this.top + getFont().getLineHeight() + itemSpacing;

        for (int i = 0; i < children.size(); i++) {

            CreditComponent child = getChild(i);
            child.layout(offsetY);

            // Each child starts exactly where the previous one ended, so the only gaps are those
            // the children add in their own layout.
            offsetY = child.getBottom();

            // The extra spacing is added once, after the last child, to separate this category
            // from whatever is laid out below it. With no children the loop is skipped and bottom
            // stays at top plus one line plus itemSpacing.
            if (i == children.size() - 1) {
                offsetY += itemSpacing;
            }
        }

        bottom = offsetY;

    }

    public CreditComponent getChild(int i) {
        return children.get(i);
    }

    public GameFont getFont() {
        return font;
    }

}
