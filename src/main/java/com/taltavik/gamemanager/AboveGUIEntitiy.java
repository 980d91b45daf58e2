package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Owner entity for effects that must appear above the GUI. Effects owned by it (type id 377) hand
 * their draw to {@link PolygonMap#queueForDrawing}, and the map draws that queue in its overlay
 * pass, after the GUI.
 */
public class AboveGUIEntitiy extends Entity {

    public static final int TYPE_ID = 377;

    private static AboveGUIEntitiy instance;

    private AboveGUIEntitiy() {
        super();
        typeId = TYPE_ID;
        ID = TYPE_ID;
        name = "AboveGUIEntity";
    }

    public static Entity getInstance() {
        if (instance == null) {
            instance = new AboveGUIEntitiy();
        }
        return instance;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderContext, Point screenOffset) {
    }
}
