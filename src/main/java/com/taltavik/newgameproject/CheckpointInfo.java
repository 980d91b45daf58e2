package com.taltavik.newgameproject;

/**
 * A restart point: where the player respawns, which music node restarts and which switches are
 * activated again when the level resumes from it.
 */
public class CheckpointInfo {
    private float x;
    private float y;
    private String musicNodeId;
    private String[] switchIds;

    public CheckpointInfo() {
        this(0, 0, null, new String[0]);
    }

    public CheckpointInfo(float x, float y, String musicNodeId, String[] switchIds) {
        this.x = x;
        this.y = y;
        this.musicNodeId = musicNodeId;
        this.switchIds = switchIds != null ? switchIds : new String[0];
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getMusicNodeId() {
        return musicNodeId;
    }

    public String[] getSwitchIds() {
        return switchIds;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setMusicNodeId(String musicNodeId) {
        this.musicNodeId = musicNodeId;
    }

    public void setSwitchIds(String[] switchIds) {
        this.switchIds = switchIds != null ? switchIds : new String[0];
    }
}
