package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;

/**
 * Editor record of an entity created or changed in the game: the source path and the map
 * attribute text written when the editor exports.
 */
public class EntityUpdatedData {
    public Entity entity;
    public String path = "";
    public String attributes = "";

    public EntityUpdatedData(Entity entity) {
        this.entity = entity;
    }

    /**
     * One export line: name, position, layer and the attribute text.
     */
    public String toExportLine() {
        return entity.entityName + ";" + entity.position.x + ";" + entity.position.y + ";" + entity.z + ";" + path + attributes;
    }
}
