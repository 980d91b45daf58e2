package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Null-object entity: the parent of every entity that has no real parent and the fallback target
 * of searches. Its type id is -1, which ends walks up the parent chain.
 */
public class InvalidEntity extends Entity {

    private static InvalidEntity instance;
    private static boolean creating;

    private InvalidEntity() {
        super();
        typeId = -1;
        name = "InvalidEntity";
        hidden = true;
        parent = this;
    }

    public static Entity getInstance() {
        if (instance == null) {
            // Entity's constructor asks for the parent placeholder; answer null while the
            // placeholder itself is being built.
            if (creating) {
                return null;
            }
            creating = true;
            instance = new InvalidEntity();
            creating = false;
        }
        return instance;
    }

    @Override
    public boolean wouldCreateCycle(Entity potentialParent) {
        return false;
    }

    @Override
    public void addChild(Entity child) {
    }

    @Override
    public void removeChild(Entity child) {
        child.parent = this;
    }

    @Override
    public void releaseReferences() {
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
