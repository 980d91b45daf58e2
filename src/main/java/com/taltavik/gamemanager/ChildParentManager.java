package com.taltavik.gamemanager;

/** Links entities created after the map load (wave spawns) to the parent their map info names. */
public final class ChildParentManager {

    private ChildParentManager() {
    }

    /**
     * Adds the entity to the children of the entity named by its "parent" attribute, when that
     * entity exists in the map. Nothing happens without a parent name.
     */
    public static void linkToParent(Entity entity) {
        if (entity == null) {
            return;
        }
        if (entity.parentName == null && entity.mapInfo != null && entity.mapInfo.attributes != null) {
            entity.readParent(entity.mapInfo.attributes);
        }
        if (entity.parentName == null || PolygonMap.entitiesByName == null) {
            return;
        }
        Entity parent = PolygonMap.entitiesByName.get(entity.parentName);
        if (parent != null && parent != entity && parent != entity.parent) {
            parent.addChild(entity);
            entity.resolveParentBone();
        }
    }
}
