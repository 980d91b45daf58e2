/*
 * Defines a map entity that plays a sound effect through SoundManager when its activator enters
 * its trigger rectangle, or when a switch or cinematic event asks for it. Construction reads its
 * properties, derives a sound id from the path and loads the sound at once. playSound keeps the id
 * of the current playback instance, and stopSound, updateVolume and updateAndRefresh act on that
 * instance. Each frame updateAnimation checks the trigger and then updateLoop refreshes the volume
 * every 31 frames. For looping sounds it also replays any instance flagged by isPlaying. The
 * effective volume is always the entity volume multiplied by volume3.
 */
package com.taltavik.gamemanager.sound;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SoundNode extends Entity {
    public Rect bounds4;
    public String soundPath;
    public float volume3;
    public int loopCount; //-1 means loop forever

    /**
     * Key under which SoundManager stores the loaded sound, derived from soundPath by
     * PlatformService.createId.
     */
    public int soundId;
    /**
     * Stays -1 until playSound first obtains an instance; updateLoop does nothing while it is -1.
     */
    public long soundInstanceId = -1L;

    /**
     * Set after stopSound in updateVolume and updateAndRefresh, and updateLoop then replays
     * looping sounds and clears it; the stopSound switch and cinematic event clear it directly.
     */
    public boolean isPlaying;

    public boolean disposed3=false;
    public boolean played;
    public Entity activator;
    public boolean activatedByPlayer;
    public boolean activatedByEntity;
    public int frameCounter;

    public SoundNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        readProperties(mapInfo.properties);
    }

    public final void readProperties(DictionaryKeyValue<String, String> properties) {
        updateBounds();
        bounds4 = new Rect(left, top, right - left, bottom - top);

        String currentSoundFile = properties.getOrDefault("filePath", "");

        if (currentSoundFile.contains(",")) {
            String[] sounds = Utility.split(currentSoundFile, ",");
            currentSoundFile = sounds[PlatformService.getRandomInt(sounds.length)];
        }

        this.soundPath = currentSoundFile;
        soundId = PlatformService.createId(soundPath);
        // Loading happens during construction, so every node loads its chosen sound even if it
        // never plays.
        SoundManager.loadSound(soundId, soundPath);

        this.volume3 = Float.parseFloat(properties.getOrDefault("volume", "1"));
        this.loopCount = Integer.parseInt(properties.getOrDefault("loopCount", "-1"));
        float pitch = Float.parseFloat(properties.getOrDefault("pitch", "0"));

        String activateBy = properties.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        // "player" selects the player; any other non-empty value names an entity resolved later in
        // loadTutorialEntities.
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            activatedByEntity = true;
        }
    }

    public final void updateBounds() {
        left = this.position.x + (mapInfo.bounds[0] * getScaleX());
        right = this.position.x + (mapInfo.bounds[2] * getScaleX());
        top = this.position.y + (mapInfo.bounds[1] * getScaleY());
        bottom = this.position.y + (mapInfo.bounds[3] * getScaleY());
    }

    @Override
    public void updateLogic() {

    }

    public final void stopSound() {
        SoundManager.setSoundPosition(soundId, soundInstanceId);
    }

    /**
     * Acts only while the current instance is playing, and applies volume times volume3; with
     * volume 0.5 and volume3 0.8 the instance gets 0.4.
     */
    public final void updateVolume() {

        Sound sound = SoundManager.getSoundById(soundId);
        if (sound.isPlaying(soundInstanceId)) {
            sound.setVolume(soundInstanceId, volume * volume3);
            // A combined volume of zero or less stops the instance and flags it, so updateLoop
            // replays it once the volume rises above zero.
            if (volume * volume3 <= 0) {
                stopSound();
                isPlaying = true;
            }
        }
    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        // Strict overlap test against the camera rectangle using the entity's own edges rather
        // than bounds4.
        return left < cameraRect.right &&
                right > cameraRect.left &&
                top < cameraRect.bottom &&
                bottom > cameraRect.top;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }


    @Override
    public void handleCinematicEvent(String eventName, String[] eventParams, Cinematic cinematic) {
        super.handleCinematicEvent(eventName, eventParams, cinematic);

        // Only playSound and stopSound events are handled here; others pass only through the
        // superclass.
        if (eventName.equals("playSound")) {
            playSound();
        } else if (eventName.equals("stopSound")) {
            stopSound();
            isPlaying = false;
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        if (activatedByEntity) {
            activator = PolygonMap.entityMap.get(mapInfo.properties.get("activateBy"));
        }
    }



    @Override
    public void onSwitchFloat(Switch_v2 _switch, String id, float value) {

        // Matched case-insensitively; a value of 0.0 stops the sound and any other value starts
        // it.
        if (id.equalsIgnoreCase("playSound")) {
            if (value == 0.0f) {
                stopSound();
                isPlaying = false;
            } else {
                playSound();

            }

        }
    }

    @Override
    public void updateAndRefresh() {
        super.updateAndRefresh();

        // A still-playing instance is stopped and flagged, so for looping sounds updateLoop starts
        // it again on the next frame.
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();
            isPlaying = true;
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch renderCanvas, Point cameraPos) {
        if (Debug.debugMode && Debug.showDebugInfo == true) {
            int red = 128;
            int green = 128;
            int blue = 128;
            if (this.played == true) {
                red = 72;
                green = 61;
                blue = 139;

            }
            Bitmap.fillRect(renderCanvas, bounds4.getX() - cameraPos.x, bounds4.getY() - cameraPos.y, bounds4.getWidth(), bounds4.getHeight(), red, green, blue, 100);
            Bitmap.drawString(renderCanvas, "path:  " + soundPath, (bounds4.getX() - cameraPos.x), (bounds4.getY() - cameraPos.y), 255, 255, 255, 100, 0.5f);
        }
    }

    @Override
    public void updateAnimation() {

        bounds4.update();

        if (!played && isActivatorInRange()) {
            playSound();
            // played is set even when playSound started nothing because an instance was already
            // playing, so the trigger fires once.
            played = true;
        }

        updateLoop();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void moveBy(float dx, float dy, float scaleX, float scaleY, float angleOffset) {
        super.moveBy(dx, dy, scaleX, scaleY, angleOffset);

        // Only shifts bounds4 by dx and dy; the scale and angle passed to moveBy are not applied
        // to the trigger rectangle.
        float x = bounds4.getPosX();
        float y = bounds4.getPosY();
        float width = bounds4.getWidth();
        float height = bounds4.getHeight();
        bounds4.set(x + dx, y + dy, width, height);

    }

    @Override
    public void onAfterCreated() {
        left = bounds4.left;
        right = bounds4.right;
        top = bounds4.top;
        bottom = bounds4.bottom;
    }

    @Override
    public void dispose() {
        // Blocks nested dispose calls while super.dispose runs, then resets so a later dispose
        // proceeds.
        if (disposed3) return;
        disposed3 = true;
        if (bounds4 != null) {
            bounds4.dispose();
        }
        bounds4 = null;

        activator = null;


        super.dispose();
        disposed3 = false;
    }

    public final void updateLoop() {
        if (soundInstanceId != -1) {
            // Refresh the volume every 30 frames
            frameCounter++;
            // The counter reaches 31 before the refresh and resets to 0, so the volume updates
            // once every 31 frames.
            if (frameCounter > 30) {
                updateVolume();
                frameCounter = 0;
            }

            // Replays only looping sounds (loopCount -1) whose combined volume is positive.
            if (isPlaying && loopCount == -1 && (volume * volume3) > 0) {
                playSound();
                isPlaying = false;
            }
        }

    }

    public final boolean isActivatorInRange() {
        Entity activator = this.activator;
        if (activatedByPlayer) {
            activator = ViewGameplay.playerQuery.getPlayer();
        }
        if (activator == null) {
            return false;
        }
        return bounds4.contains(activator.position);
    }

    public final void playSound() {
        Sound sound = SoundManager.getSoundById(soundId);
        // A new instance starts only when the current one is not playing; the loop flag is true
        // only for loopCount -1.
        if (!sound.isPlaying(soundInstanceId)) {
            String string = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            soundInstanceId = SoundManager.playSoundWithTag(soundId, volume * volume3, loopCount == -1, string);
        }
    }

    @Override
    public void onAnimationEvent(int m_animationId, float frameNo, String eventId) {

    }

    @Override
    public void onAnimationComplete(int m_animationId) {

    }

}
