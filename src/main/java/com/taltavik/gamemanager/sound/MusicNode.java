/*
 * Defines a map entity that starts level music through the static MusicManager, either when its
 * activator (the player or a named entity) enters its trigger rectangle or when a switch or
 * cinematic event asks for it. The constructor reads the node's properties once: trigger bounds,
 * sound path (the level's own music path wins), volume, loop count, activation mode and
 * instant-start flag. Each frame updateAnimation tests the activator and calls startPlayback, and
 * the played flag limits this to one start. A playMusic switch with a value other than 1 stops all
 * music and clears played so the node can fire again. loadTutorialEntities must run before a named
 * activator can be found.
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
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MusicNode extends Entity {
    /**
     * When true, playMusic starts the track at once instead of fading from the current one;
     * readProperties sets it from the playSuddenly key or a path containing "bossFight".
     */
    public boolean playSuddenly;
    public float volume2;
    public String soundPath;
    /**
     * Trigger area in world coordinates, built from the edges computed by updateBounds; it drives
     * both the activation test and the debug overlay.
     */
    public Rect bounds3;
    /**
     * Set only after startPlayback really plays, so later frames skip the trigger until a
     * playMusic switch with a value other than 1 clears it.
     */
    public boolean played;
    public int loopCount;
    /**
     * Guards against nested dispose calls and is reset at the end, so it only blocks re-entry
     * while super.dispose runs.
     */
    public boolean disposed2=false;

    public Entity activator;
    public boolean activatedByPlayer;
    public boolean activatedByEntity;

    public MusicNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        readProperties(mapInfo.properties);
    }
    public static void stopAllMusic() {
        MusicManager.stopAll();
    }



    /**
     * Chooses among three start modes: instant when playSuddenly is set, a fade when something is
     * already playing, otherwise a plain start.
     */
    public void playMusic() {
        if (playSuddenly)
            MusicManager.playInstantly(volume2, soundPath, loopCount);

        else if (MusicManager.isPlaying()) {
            MusicManager.fadeTo(volume2, soundPath, loopCount);
        } else {
            MusicManager.play(volume2, soundPath, loopCount);
        }

        // Registers this node with MusicManager as the current music node after any of the three
        // start modes.
        MusicManager.setMusicNode(this);
    }


    /**
     * updateBounds must run first because bounds3 is built from the edges it writes; with
     * position.x 100, bounds[0] -50, bounds[2] 50 and scaleX 2 the rectangle spans x 0 to 200,
     * width 200.
     */
    public final void readProperties(DictionaryKeyValue<String, String> properties) {
        updateBounds();
        bounds3 = new Rect(left, top, right - left, bottom - top);

        // The level's own music path takes precedence over the node's file path
        String currentSoundFile = LevelInfo.getCurrentLevel().musicFilePath;
        // An empty level music path falls back to the node's own filePath property, which itself
        // defaults to an empty string.
        if (currentSoundFile.equals("")) {
            currentSoundFile = properties.getOrDefault("filePath", "");
        }
        Debug.log("MUSIC NODE: FILE PATH: " + currentSoundFile);
        if (currentSoundFile.contains(",")) {
            String[] sounds = Utility.split(currentSoundFile, ",");
            for (int i = 0; i < sounds.length; i++)
                Debug.log("MUSIC NODE: SOUND NAME: " + sounds[i]);
            // A comma list such as "a,b" becomes two names and one is picked at random; the random
            // value is used as an index, so it must stay below sounds.length.
            currentSoundFile = sounds[PlatformService.getRandomInt(sounds.length)];
        }

        this.soundPath = currentSoundFile;

        // Float.parseFloat and Integer.parseInt throw NumberFormatException on non-numeric
        // property values; missing keys give volume 1 and loopCount -1.
        this.volume2 = Float.parseFloat(properties.getOrDefault("volume", "1"));
        this.loopCount = Integer.parseInt(properties.getOrDefault("loopCount", "-1"));

        String activateBy = properties.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        // "player" selects the player; any other non-empty value names an entity that
        // loadTutorialEntities looks up later, and activatedByEntity is never cleared here.
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            activatedByEntity = true;
        }


        // Only the presence of the playSuddenly key counts, whatever its value.
        if (properties.containsKey("playSuddenly") || soundPath.contains("bossFight"))
            playSuddenly = true;
    }

    public final void updateBounds() {
        // Each edge is the entity position plus a map offset scaled by the current scale, so
        // calling it after a scale change moves the edges.
        left = this.position.x + (mapInfo.bounds[0] * getScaleX());
        right = this.position.x + (mapInfo.bounds[2] * getScaleX());
        top = this.position.y + (mapInfo.bounds[1] * getScaleY());
        bottom = this.position.y + (mapInfo.bounds[3] * getScaleY());
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return this.isInsideRect(cameraRect);

    }

    @Override
    public boolean hasCollision() {
        return false;
    }


    @Override
    public void handleCinematicEvent(String eventName, String[] eventParams, Cinematic cinematic) {
        super.handleCinematicEvent(eventName, eventParams, cinematic);

        // Cinematic events map directly onto MusicManager calls; unknown event names are ignored
        // after the superclass has handled them.
        if (eventName.equals("playMusic")) {
            playMusic();
        } else if (eventName.equals("stopMusic")) {
            MusicManager.stop();
        } else if (eventName.equals("pause")) {
            MusicManager.pause();
        } else if (eventName.equals("resume")) {
            MusicManager.resume();
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
        if (activatedByEntity) {
            // Resolves the named activator by the raw activateBy value, so that entity must
            // already be in PolygonMap.entityMap when this runs.
            activator = PolygonMap.entityMap.get(mapInfo.properties.get("activateBy"));
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // Strict comparisons mean rectangles that only share an edge do not count as overlapping.
        return left < rect.right &&
                right > rect.left &&
                top < rect.bottom &&
                bottom > rect.top;
    }

    @Override
    public void onSwitchFloat(Switch_v2 _switch, String id, float value) {

        // Pause and resume act only on a value of exactly 1.0; any other value is ignored.
        if (id.equals("pause")) {
            if (value == 1.0f)
                MusicManager.pause();
        } else if (id.equals("resume")) {
            if (value == 1.0f) {
                MusicManager.resume();
            }
        }

        if (id.equals("playMusic")) {
            if (value == 1.0f) {
                if (!played) {
                    startPlayback();
                }
            } else {
                // Stops every track through MusicManager.stopAll, not just this node's, then
                // re-arms the trigger.
                stopAllMusic();
                played = false;
            }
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
            Bitmap.fillRect(renderCanvas, bounds3.getX() - cameraPos.x, bounds3.getY() - cameraPos.y, bounds3.getWidth(), bounds3.getHeight(), red, green, blue, 100);
            Bitmap.drawString(renderCanvas, "path:  " + soundPath, (bounds3.getX() - cameraPos.x), (bounds3.getY() - cameraPos.y), 255, 255, 255, 100, 0.5f);
        }
    }

    @Override
    public void updateAnimation() {

        // Refreshes the trigger rectangle before the containment test below uses it.
        bounds3.update();

        if (!played && isActivatorInRange()) {
            startPlayback();
        }
    }

    @Override
    public void onAfterCreated() {
        // Copies the trigger rectangle's edges back onto the entity once creation is finished.
        left = bounds3.left;
        right = bounds3.right;
        top = bounds3.top;
        bottom = bounds3.bottom;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void dispose() {
        if (disposed2) return;
        disposed2 = true;
        if (bounds3 != null) {
            bounds3.dispose();
        }
        bounds3 = null;

        activator = null;

        super.dispose();
        disposed2 = false;

    }

    @Override
    public void onAnimationEvent(int m_animationId, float frameNo, String eventId) {

    }

    @Override
    public void onAnimationComplete(int m_animationId) {

    }


    public void startPlayback() {
        // While the loading screen is the current screen nothing plays and played stays false, so
        // updateAnimation retries on a later frame.
        if (isSameViewState()) {
            return;
        }
        playMusic();
        played = true;
    }

    public final boolean isActivatorInRange() {
        Entity activator = this.activator;
        if (activatedByPlayer) {
            activator = ViewGameplay.playerQuery.getPlayer();
        }
        if (activator == null) {
            return false;
        }
        // Uses only the activator's position point, not its bounds, so the activator counts as in
        // range once its position is inside bounds3.
        return bounds3.contains(activator.position);
    }

    public final boolean isSameViewState() {
        return ViewGameplay.currentScreen != null &&
                ViewGameplay.loadingScreen != null &&
                ViewGameplay.currentScreen.id == ViewGameplay.loadingScreen.id;
    }


}
