package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * Static sound registry. Sounds are keyed by a hash of the normalized file name, so several ids
 * can share one Sound.
 */
public class SoundManager {

    public static DictionaryKeyValue<Integer, Sound> soundsByHash; // Sounds keyed by their file hash id
    public static DictionaryKeyValue<Integer, Integer> idToHash; // Maps sound ids to file hash ids

    /**
     * This method helps us create Dictionaries
     */
    public static void initialize() {
        init();
    }

    public static void init() {
        soundsByHash = new DictionaryKeyValue<>();
        idToHash = new DictionaryKeyValue<>();
    }

    /* Called to load and add sound to dictionary */
    public static Sound loadSound(int soundId, String fileName) {
        return loadSoundOfType(soundId, fileName, -1);
    }

    public static Sound addSound(int soundId, String fileName) {
        return loadSound(soundId, fileName);
    }

    /* Called to load and add sound to dictionary with the given type */
    public static Sound loadSoundOfType(int soundId, String fileName, int soundType) {
        /* if dictionaries are null then initialize */
        if (soundsByHash == null)
            soundsByHash = new DictionaryKeyValue<>();
        if (idToHash == null)
            idToHash = new DictionaryKeyValue<>();

        /* Fix the slashes first */
        fileName = fileName.replace('\\', '/');

        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        if (fileName.endsWith("/")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        if (!fileName.contains(".ogg"))
            fileName += ".ogg";

        /* Get file hash id and add sounds id and hash id in idToHash dictionary */
        int sound_hashId = PlatformService.getHashId(fileName);
        // The id is mapped before the cache check and before loading, so a later load with the
        // same id replaces the earlier mapping. For example, 229 is loaded in both
        // loadSurroundingSounds and loadBulletSounds, and whichever runs last decides what 229
        // plays.
        idToHash.put(soundId, sound_hashId);

        /* If sound with hashId is already loaded return that sound */
        if (soundsByHash.containsKey(sound_hashId))
            return soundsByHash.get(sound_hashId);

        /* Otherwise, create the sound object and add it to dictionary and return */
        Sound sound = null;
        // On failure the error is printed and null is returned. The hash is not cached, so the
        // next load of that file tries again, and until then the id resolves to no sound.
        try {
            sound = new Sound(fileName, soundType);
            soundsByHash.put(sound_hashId, sound);
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return sound;
    }

    public static Sound getSoundById(int soundId) {
        return SoundManager.getSound(soundId);
    }

    /*Helper Method to access sound reference from dictionary by sound id*/
    public static Sound getSound(int soundId) {
        // Callers test soundsByHash for null before calling this.
        return soundsByHash.get(idToHash.get(soundId));
    }

    /*Run Time Methods to Manipulate Sound */

    public static boolean isSoundPlaying(int soundId, long seq) {
        if (soundsByHash == null) {
            return false;
        }
        Sound snd = SoundManager.getSound(soundId);
        if (snd != null)
            return snd.isPlaying(seq);
        return false;
    }

    /** Sound play and manipulation methods */

    /*Playing Sounds*/

    public static long playSoundAt(int soundId, float x, float y, float z, boolean isLooping) {
        if (soundsByHash == null) {
            // -1 stands for "nothing played" in place of an instance id.
            return -1;
        }
        if (!PlayerProfile.isSoundEnabled())
            return -1;
        Sound sound = SoundManager.getSound(soundId);
        if (sound != null)
            return sound.playAt(x, y, z, isLooping, null);
        return -1;
    }

    /** These sets of functions are to Play sound at various styles:
     * 1- looping sound
     * 2- return id of instance of sound played*/

    public static long playSound(int hashId, float loudness, boolean looping) {
        return playSoundWithTag(hashId, loudness, looping, null);
    }

    public static long playSoundWithTag(int hashId, float loudness, boolean looping, String tag) {
        Screen currentScreen = ViewGameplay.currentScreen;
        boolean isMainMenuShowing = false;
        // No sound starts while the current screen has id 400.
        if (currentScreen != null && currentScreen.id == 400) {
            isMainMenuShowing = true;
        }
        if (soundsByHash == null || isMainMenuShowing) {
            return -1;
        }
        if (!PlayerProfile.isSoundEnabled())
            return -1;
        Sound sound = SoundManager.getSound(hashId);
        if (sound != null)
            return sound.playWithVolume(loudness, looping, tag);
        return -1;
    }

    /*Helper Methods to play sound  */

    public static long playSfx(int soundId, boolean isLooping) {
        return playSoundSimple(soundId, isLooping);
    }

    /** Plays the sound at the given volume, pitch (1 = normal) and pan, under the same gates as playSoundSimple. */
    public static long playSoundWithPitch(int soundId, float volume, float pitch, float pan, boolean isLooping) {
        Screen currentScreen = ViewGameplay.currentScreen;
        if (soundsByHash == null || (currentScreen != null && currentScreen.id == 400)) {
            return -1;
        }
        if (!PlayerProfile.isSoundEnabled())
            return -1;
        Sound snd = SoundManager.getSound(soundId);
        if (snd != null)
            // playInstance hands libGDX its second argument plus 1 as the pitch and its third as the pan
            return snd.playAt(volume, pitch - 1f, pan, isLooping, null);
        return -1;
    }

    public static long playSound(int soundId, boolean isLooping) {
        return playSoundSimple(soundId, isLooping);
    }

    public static long playSoundSimple(int soundId, boolean isLooping) {
        Screen currentScreen = ViewGameplay.currentScreen;
        boolean isMainMenuShowing = false;
        if (currentScreen != null && currentScreen.id == 400) {
            isMainMenuShowing = true;
        }
        if (soundsByHash == null || isMainMenuShowing) {
            return -1;
        }
        if (!PlayerProfile.isSoundEnabled())
            return -1;
        Sound snd = SoundManager.getSound(soundId);
        if (snd != null)
            return snd.playWithLoop(isLooping);
        return -1;
    }

    /* Plays the sound on the main thread */
    public static void setSoundLooping(final int soundId, final boolean looping) {
        Screen currentScreen = ViewGameplay.currentScreen;
        boolean isMainMenuShowing = false;
        if (currentScreen != null && currentScreen.id == 400) {
            isMainMenuShowing = true;
        }
        if (soundsByHash == null || isMainMenuShowing) {
            return;
        }
        if (!PlayerProfile.isSoundEnabled())
            return;
        final Sound sound = SoundManager.getSound(soundId);
        if (sound != null)
            GameGDX.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    sound.playWithLoop(looping);
                }
            });
    }

    /* Skips non-looping sounds at zero volume */
    public static long playSoundIfAudible(int soundId, float soundVolume, boolean isLooping, String tag) {
        // Looping sounds still start at zero volume.
        if (soundVolume == 0 && !isLooping)
            return -1;
        return playSoundWithTag(soundId, soundVolume, isLooping, tag);
    }

    /** Sounds have to be loaded again after this is called */
    /*Release All Sound files */
    public static void releaseAllSounds() {

        if (soundsByHash == null)
            return;
        // Every loaded sound is disposed. Clearing both maps afterwards means every id must be
        // loaded again, and until then play calls return -1.
        Object[] soundValues = soundsByHash.getAllValues();
        for (int i = 0; i < soundValues.length; i++) {
            Sound sound = (Sound) soundValues[i];
            sound.dispose();
        }

        soundsByHash.clear();
        idToHash.clear();
    }

    /*Pause All Sounds Files */
    public static void pauseAllSounds() {
        if (soundsByHash == null)
            return;
        Object[] soundValues = soundsByHash.getAllValues();
        for (Object s1 : soundValues) {
            Sound sound = (Sound) s1;
            sound.pause();
        }
    }

    /* Stops the given instance of a sound */
    public static void setSoundPosition(int hashId, long instanceId) {
        if (soundsByHash == null) {
            return;
        }
        Sound snd = SoundManager.getSound(hashId);
        // Only the given instance stops. Other instances of the same sound keep playing.
        if (snd != null)
            snd.stopInstance(instanceId);
    }

    /* Stops the given instance of a sound */
    public static void stopSound(int soundId, long instanceId) {
        setSoundPosition(soundId, instanceId);
    }

    public static void stopAll() {
        stopAllSounds();
    }

    /* Loads the sounds of the game-over screen */
    public static void loadSounds() {
        loadGameOverSounds();
    }

    public static void prepareAudio() {
    }

    public static void shutdownAudio() {
    }

    /*Resume All Sounds Files */
    public static void resumeAllSounds() {
        if (soundsByHash == null)
            return;
        Object[] soundValues = soundsByHash.getAllValues();
        for (Object s1 : soundValues) {
            Sound sound = (Sound) s1;
            sound.resume();
        }
    }

    /*Stop All Sounds Files */
    public static void stopAllSounds() {
        if (soundsByHash == null)
            return;
        Object[] soundValues = soundsByHash.getAllValues();
        for (int i = 0; i < soundValues.length; i++) {
            Sound sound = (Sound) soundValues[i];
            sound.stopAll();
        }
    }

    public static class SoundTime {
        public int id = -1;
        public double endTime = -1;

        @Override
        public String toString() {
            return " ID = " + id + " endTime " + endTime;
        }
    }


    public static void loadGameOverSounds() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadSurroundingSounds() {
        loadSound(2291, "audio/surrounding/dishReady.ogg");
        loadSound(223, "audio/surrounding/coffeeMaking.ogg");
        loadSound(225, "audio/surrounding/click.ogg");
        loadSound(226, "audio/surrounding/foodPickUp.ogg");
        loadSound(111, "audio/surrounding/coinCollected.ogg");
        loadSound(227, "audio/surrounding/dishPlaced1.ogg");
        loadSound(228, "audio/surrounding/dishPlaced2.ogg");
        loadSound(229, "audio/surrounding/dishPlaced3.ogg");
        loadSound(230, "audio/surrounding/orderComplete.ogg");
        loadSound(231, "audio/surrounding/orderComplete1.ogg");
        loadSound(232, "audio/surrounding/orderComplete2.ogg");
        loadSoundOfType(Constants.SOUND.COMBO_SOUND,"audio/gui/comboSound.ogg",-1);
        // Type 1 is passed only for this sound. Every other load here uses -1.
        loadSoundOfType(925,"audio/surrounding/firework.ogg",1);
    }

    public static void loadGuiSounds() {
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/itemBought.ogg");
        loadSound(156, "audio/gui/buttonBackward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(380, "audio/gui/popUp.ogg");
    }

    public static void loadFeedbackSounds() {
        loadSound(367, "audio/gui/incrementing.ogg");
        loadSound(Constants.SOUND.FEEDBACK_FINAL_INCREMENT, "audio/victory.ogg");
    }

    public static void loadBulletSounds() {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadExplosionSounds() {
        loadSound(VFX.smallBlastId, "audio/explosion/smallExplosion.ogg");
    }
}
