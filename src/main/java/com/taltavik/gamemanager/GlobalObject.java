package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.cinematic.CinematicManager;

/**
 * Map-wide pseudo entity that switch rules can address when their actor is not a placed entity
 * (e.g. the current camera). It starts and stops cinematics through the switch attributes
 * "startCinematic" / "stopCinematic".
 */
public class GlobalObject extends Entity {

    /** Type id of the map's camera objects. */
    public static final int CAMERA_TYPE_ID = 9000;

    private static GlobalObject instance;

    public GlobalObject() {
        super();
        typeId = -2;
        name = "GlobalObject";
        hidden = true;
    }

    public static GlobalObject getInstance() {
        if (instance == null) {
            instance = new GlobalObject();
        }
        return instance;
    }

    /**
     * The camera entity named cameraName, or with a null name the map's first active camera object
     * (type 9000); this global object when the map has none.
     */
    public static Entity getCameraObject(String cameraName) {
        PolygonMap map = PolygonMap.getInstance();
        if (map != null) {
            if (cameraName != null && PolygonMap.entitiesByName != null) {
                Entity named = PolygonMap.entitiesByName.get(cameraName);
                if (named != null) {
                    return named;
                }
            }
            Entity firstCamera = null;
            for (int i = 0; i < map.entities.size(); i++) {
                Entity entity = map.entities.get(i);
                if (entity.typeId == CAMERA_TYPE_ID) {
                    if (entity.isActive()) {
                        return entity;
                    }
                    if (firstCamera == null) {
                        firstCamera = entity;
                    }
                }
            }
            if (firstCamera != null) {
                return firstCamera;
            }
        }
        return getInstance();
    }

    @Override
    public void onSwitchString(Switch_v2 sw, String attribute, String value) {
        if (attribute.equalsIgnoreCase("startCinematic") || attribute.equalsIgnoreCase("cinematic")) {
            CinematicManager.start(value);
        } else if (attribute.equalsIgnoreCase("stopCinematic")) {
            CinematicManager.stop(value);
        } else {
            super.onSwitchString(sw, attribute, value);
        }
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
