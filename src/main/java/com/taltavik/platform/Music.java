/*
 * The constructor loads the track, looking it up through AssetsBundleManager first and falling
 * back to the internal asset. When loading fails, music stays null and the null/disposed guard
 * turns every method into a no-op. The volume field keeps the last requested value, while the
 * player receives it clamped. After dispose, the object cannot play again.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.AssetsBundleManager;

/**
 * A streamed music track (libGDX Music) that loops. originalVolume is the volume it was created
 * with, so fades can return to it; track is the caller's track number (-1 = menu music).
 */
public class Music {

    public com.badlogic.gdx.audio.Music music;
    public String name;
    public int track;
    public float volume;
    public float originalVolume;
    public boolean disposed;

    public Music(float volume, String name, int track) {
        this.name = name;
        this.track = track;
        this.volume = volume;
        this.originalVolume = volume;
        try {
            FileHandle file = AssetsBundleManager.getFile(name);
            // A bundle without the file falls back to the same name as an internal asset.
            if (file == null || !file.exists()) {
                file = Gdx.files.internal(name);
            }
            // Without Gdx.audio no player is created, and only a warning is logged.
            if (Gdx.audio != null && file.exists()) {
                music = Gdx.audio.newMusic(file);
                music.setLooping(true);
                music.setVolume(volume);
            } else {
                Debug.logWarning("Music not found: " + name);
            }
        } catch (Exception e) {
            Debug.logException("Music " + name, e);
            music = null;
        }
    }

    public void play() {
        if (music != null && !disposed) {
            music.play();
        }
    }

    public void pause() {
        if (music != null && !disposed) {
            music.pause();
        }
    }

    public void stop() {
        if (music != null && !disposed) {
            music.stop();
        }
    }

    /**
     * Back to the start of the track at the original volume; keeps playing if it was.
     */
    public void reset() {
        if (music != null && !disposed) {
            boolean wasPlaying = music.isPlaying();
            music.stop();
            // Restores originalVolume so that a faded track comes back at full level. This runs
            // after stop, before any replay.
            setVolume(originalVolume);
            if (wasPlaying) {
                music.play();
            }
        }
    }

    public boolean isPlaying() {
        return music != null && !disposed && music.isPlaying();
    }

    public void setVolume(float volume) {
        // Stored unclamped: setVolume(1.5) keeps 1.5 here while the player gets 1, and -0.2 is
        // sent as 0.
        this.volume = volume;
        if (music != null && !disposed) {
            music.setVolume(Math.max(0, Math.min(1, volume)));
        }
    }

    public float getVolume() {
        return volume;
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    public String getName() {
        return name;
    }

    public void dispose() {
        if (music != null && !disposed) {
            music.stop();
            music.dispose();
        }
        // Set even when no player was loaded, so later calls stay no-ops.
        disposed = true;
        music = null;
    }
}
