package com.taltavik.newgameproject.menu;

/**
 * A side-mission area (game modes 1006/1007) played on its own map.
 */
public class SideMissionSpots extends AreaInfo {
    public String mapPath;

    public SideMissionSpots(String name, String mapPath) {
        super(name);
        this.mapPath = mapPath;
    }
}
