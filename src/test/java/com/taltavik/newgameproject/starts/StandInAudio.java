package com.taltavik.newgameproject.starts;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.files.FileHandle;

/**
 * Test host's audio (stand-in for a sound device; nothing is heard). libGDX's headless audio
 * reports every track as stopped; here a track keeps whether it plays and its volume, and every
 * sound play is recorded with its file, volume, pitch and pan. Install it as Gdx.audio before the
 * game loads its audio.
 */
public class StandInAudio extends MockAudio {

    /** One sound play as libGDX received it. */
    public static final class Play {
        public final String file;
        public final float volume, pitch, pan;

        Play(String file, float volume, float pitch, float pan) {
            this.file = file;
            this.volume = volume;
            this.pitch = pitch;
            this.pan = pan;
        }
    }

    public final List<Play> plays = new ArrayList<>();
    public final List<Track> tracks = new ArrayList<>();
    private long nextId = 1;

    /** The plays of the sound file {@code name} (its file name), in order. */
    public List<Play> playsOf(String name) {
        List<Play> found = new ArrayList<>();
        for (Play play : plays) {
            if (play.file.equals(name)) {
                found.add(play);
            }
        }
        return found;
    }

    /** The last track made from the file {@code name}, or null. */
    public Track track(String name) {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (tracks.get(i).file.equals(name)) {
                return tracks.get(i);
            }
        }
        return null;
    }

    @Override
    public Sound newSound(FileHandle file) {
        final String name = file.name();
        return new Sound() {
            @Override public long play() { return play(1); }
            @Override public long play(float volume) { return play(volume, 1, 0); }
            @Override public long play(float volume, float pitch, float pan) {
                plays.add(new Play(name, volume, pitch, pan));
                return nextId++;
            }
            @Override public long loop() { return play(); }
            @Override public long loop(float volume) { return play(volume); }
            @Override public long loop(float volume, float pitch, float pan) { return play(volume, pitch, pan); }
            @Override public void stop() { }
            @Override public void pause() { }
            @Override public void resume() { }
            @Override public void dispose() { }
            @Override public void stop(long soundId) { }
            @Override public void pause(long soundId) { }
            @Override public void resume(long soundId) { }
            @Override public void setLooping(long soundId, boolean looping) { }
            @Override public void setPitch(long soundId, float pitch) { }
            @Override public void setVolume(long soundId, float volume) { }
            @Override public void setPan(long soundId, float pan, float volume) { }
        };
    }

    @Override
    public Music newMusic(FileHandle file) {
        Track track = new Track(file.name());
        tracks.add(track);
        return track;
    }

    /** A music track: plays until paused, stopped or disposed. */
    public static final class Track implements Music {
        public final String file;
        private boolean playing, looping;
        private float volume = 1, position;

        Track(String file) {
            this.file = file;
        }

        @Override public void play() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public void stop() { playing = false; position = 0; }
        @Override public boolean isPlaying() { return playing; }
        @Override public void setLooping(boolean looping) { this.looping = looping; }
        @Override public boolean isLooping() { return looping; }
        @Override public void setVolume(float volume) { this.volume = volume; }
        @Override public float getVolume() { return volume; }
        @Override public void setPan(float pan, float volume) { this.volume = volume; }
        @Override public void setPosition(float position) { this.position = position; }
        @Override public float getPosition() { return position; }
        @Override public void dispose() { playing = false; }
        @Override public void setOnCompletionListener(OnCompletionListener listener) { }
    }
}
