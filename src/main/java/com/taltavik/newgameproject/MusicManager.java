/*
 * Static music controller that holds one current Music track and a small fade state machine. Calls
 * such as queueMusic, queueFadeOut, fadeOutAndPause and startFadeIn only set targetVolume,
 * fadeSpeed, isFading and a pendingAction code. updateMusic must then be called repeatedly to step
 * the volume, and once the volume reaches the target it runs applyPendingAction, which acts on the
 * code and resets the state. Direct calls such as playNewMusic, pause and stop act on the track at
 * once. All state is static and shared, and deallocate returns it to its idle values.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.platform.Music;

public class MusicManager {
    public static Music currentMusic;
    public static float targetVolume;
    /**
     * Step passed to Utility.moveTowards on each updateMusic call; applyPendingAction and
     * deallocate set it back to 0.01.
     */
    public static float fadeSpeed = 0.01f;
    /**
     * Code acted on when a fade ends: 1000 stops, 1002 pauses, 1004 plays the queued track, 1001
     * and 1003 do nothing, and -999 marks that none is set.
     */
    public static int pendingAction;
    public static String currentMusicName;
    public static boolean isFading;
    /**
     * Track arguments that queueMusic holds until the fade-out ends and case 1004 plays them.
     */
    public static float queuedVolume;
    public static String queuedMusicName;
    public static int queuedMusicId;

    /**
     * Volume of the last track built by createMusic or createMenuMusic, which restoreVolume
     * reapplies.
     */
    public static float musicVolume;

    public static boolean isPlaying() {
        return currentMusic != null ? currentMusic.isPlaying() : false;
    }

    public static void setMusicState(int state) {
        // Always stops and frees the current track, but only state 1 builds a new one (the menu
        // track), so any other state leaves currentMusic null.
        stopCurrentMusic();
        releaseCurrentMusic();
        if (state == 1) {
            currentMusic = createMenuMusic();
        }
    }

    public static void playNewMusic(float volume, String name, int track) {
        releaseCurrentMusic();
        currentMusic = createMusic(volume, name, track);
        resumeMusic();
    }

    public static void playNewMusicFadeIn(float volume, String name, int track) {
        releaseCurrentMusic();
        currentMusic = createMusic(volume, name, track);
        startFadeIn();
    }

    public static void deallocate() {
        pendingAction = -999;
        releaseCurrentMusic();
        targetVolume = 1.0F;
        currentMusicName = null;
        isFading = false;
        queuedVolume = 1.0F;
        queuedMusicName = null;
        queuedMusicId = -1;
        fadeSpeed = 0.01F;
    }

    public static void switchMusicState(int state) {
        // Rebuilds and resumes unless all three hold: a track exists, its name equals
        // currentMusicName, and state is 4. For example, state 1 with the same track still
        // restarts it.
        if (currentMusic == null || !currentMusic.getName().equals(currentMusicName) || state != 4) {
            setMusicState(state);
            resumeMusic();
        }
    }

    public static void handleMusicNode(MusicNode node) {
    }

    public static void setMusicNode(MusicNode node) {
        handleMusicNode(node);
    }

    /** Cuts to the track at once. */
    public static void playInstantly(float volume, String name, int track) {
        playNewMusic(volume, name, track);
    }

    /** Fades the playing track out, then starts this one. */
    public static void fadeTo(float volume, String name, int track) {
        queueMusic(volume, name, track);
    }

    /** Starts the track from silence, fading in. */
    public static void play(float volume, String name, int track) {
        playNewMusicFadeIn(volume, name, track);
    }

    public static void stop() {
        stopCurrentMusic();
    }

    public static void stopAll() {
        stopCurrentMusic();
    }

    public static void pause() {
        pauseMusic();
    }

    public static void resume() {
        resumeMusic();
    }

    public static Music createMusic(float volume, String name, int track) {
        musicVolume = volume;
        return new Music(volume, name, track);
    }

    public static Music createMenuMusic() {
        musicVolume = 0.8F;
        return new Music(0.8F, "audio/music/menuMusic.ogg", -1);
    }

    public static void applyPendingAction() {
        // Case 1003 falls into the default branch, so a finished fade-in or an unknown code
        // changes nothing but the reset below.
        switch (pendingAction) {
            case 1000:
                stopCurrentMusic();
                break;
            case 1001:
                break;
            case 1002:
                pauseMusic();
                break;
            case 1003:
            default:
                break;
            case 1004:
                // Builds the stored track at zero volume and fades it in, then clears the queue
                // fields.
                playNewMusicFadeIn(queuedVolume, queuedMusicName, queuedMusicId);
                queuedVolume = -1.0F;
                queuedMusicName = null;
                queuedMusicId = -1;
        }

        // Runs after every code, so the next fade starts at the default speed and the action does
        // not fire twice.
        fadeSpeed = 0.01F;
        pendingAction = -999;
    }

    public static void pauseMusic() {
        if (currentMusic != null) {
            currentMusic.pause();
        }
    }

    public static void fadeOutAndPause() {
        targetVolume = 0.0F;
        pendingAction = 1002;
        isFading = true;
    }

    public static void resumeMusic() {
        if (currentMusic != null) {
            currentMusic.play();
        }
    }

    public static void startFadeIn() {
        // There is no null check, so a track must exist; the playNewMusic callers create one just
        // before. The track starts silent, and code 1003 makes the end of the fade a no-op.
        currentMusic.setVolume(0.0F);
        targetVolume = currentMusic.getOriginalVolume();
        pendingAction = 1003;
        currentMusic.play();
        isFading = true;
    }

    public static void restoreVolume() {
        if (currentMusic != null) {
            currentMusic.setVolume(musicVolume);
        }

    }

    public static void resetMusic() {
        if (currentMusic != null) {
            currentMusic.reset();
        }

    }

    public static void fadeOutMusic() {
        // Drops the playing track to 0 and fades it back up to its original volume; code 1001 adds
        // no action at the end.
        if (currentMusic != null) {
            currentMusic.setVolume(0.0F);
            targetVolume = currentMusic.getOriginalVolume();
            pendingAction = 1001;
            isFading = true;
            resumeMusic();
        }

    }

    public static void setVolume(float v) {
        if (currentMusic != null) {
            currentMusic.setVolume(v);
        }

    }

    public static void queueMusic(float volume, String name, int track) {
        // The current track fades to 0 first. The new track is created only when that fade
        // completes. With no current track, the new track starts at once with a fade-in.
        if (currentMusic == null) {
            playNewMusicFadeIn(volume, name, track);
            return;
        }
        // The old track keeps playing while its volume falls; updateMusic swaps tracks only when
        // it reaches 0.
        targetVolume = 0.0F;
        pendingAction = 1004;
        isFading = true;
        queuedVolume = volume;
        queuedMusicName = name;
        queuedMusicId = track;
    }

    public static void stopCurrentMusic() {
        if (currentMusic != null) {
            currentMusic.stop();
        }
    }

    public static void queueDefaultFadeOut() {
        queueFadeOut(0.01F);
    }

    /**
     * t stays the fade step until the fade ends and applyPendingAction restores 0.01;
     * queueDefaultFadeOut passes 0.01.
     */
    public static void queueFadeOut(float t) {
        targetVolume = 0.0F;
        pendingAction = 1000;
        isFading = true;
        fadeSpeed = t;
    }

    public static void releaseCurrentMusic() {
        if (currentMusic != null) {
            try {
                currentMusic.stop();
                currentMusic.dispose();
                currentMusic = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateMusic() {
        // Nothing happens unless a fade is set and a track exists.
        if (isFading && currentMusic != null) {
            float current = currentMusic.getVolume();
            float newVolume = Utility.moveTowards(current, targetVolume, fadeSpeed);
            currentMusic.setVolume(newVolume);

            // The fade ends on an exact match between the track's reported volume and
            // targetVolume. isFading is cleared before applyPendingAction so that action 1004,
            // which starts a new fade-in, can set it again.
            if (currentMusic.getVolume() == targetVolume) {
                isFading = false;
                applyPendingAction();
            }
        }

    }
}
