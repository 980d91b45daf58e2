/*
 * Wraps one libGDX sound with per-stream bookkeeping, plus a static ring of pending releases
 * shared by every instance. playAt screens a request (a per-generation limit, a cooldown for call
 * sounds and an instance cap based on duration), scales the volume and passes it to playInstance.
 * playInstance starts the stream and, for a one-shot, records its expected end in the soundTimes
 * ring through enqueueSound. Each call to the static update advances playGeneration and, on every
 * eighth call, runs playDueSounds, which hands due entries to releaseInstance to notify the
 * listener and drop the stream id. initPool must run before anything is enqueued, because
 * soundTimes is null until then.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class Sound{

    /**
     * When false, sounds marked callSound are blocked in playInstance while all others still play.
     */
    public static boolean soundsEnabled = true;
    /**
     * Counts sounds whose file was found in load; dispose decrements it whether or not a handle
     * existed.
     */
    public static int loadedCount = 0;
    public static long totalLoadTime = 0;
    
    /**
     * Ring of 100 pending releases built by initPool; enqueueSound and playDueSounds both need it
     * to exist.
     */
    public static SoundTime[] soundTimes;
    public static int poolIndex =0;
    public static int frameCounter =0;
    /**
     * Generation id cycling 1..99; playAt compares it with lastPlayGeneration to reset activeIds
     * once per generation.
     */
    public static int playGeneration=1;
    /**
     * Null when the file was missing or after dispose; every use checks for null first.
     */
    public com.badlogic.gdx.audio.Sound soundHandle;
    /**
     * While true, playDueSounds leaves this sound's pending releases in place.
     */
    public boolean paused;
    /**
     * Cooldown shared by every rateLimited sound; the first constructor call creates it.
     */
    public static Timer cleanupTimer;

    public static void releaseSound( Sound sound, long streamId){
        sound.releaseInstance(streamId);
    }

    public static int getMaxInstances(String path){
        return 99;
    }
    /**
     * Overwrites whatever the slot at poolIndex held and advances with wraparound: at poolIndex 99
     * it fills slot 99 and leaves poolIndex at 0. The end time is now plus duration, so with
     * duration -1 the entry is due at the next sweep. The stream id is stored in startTime.
     */
    public static void enqueueSound(long streamId, Sound sound, String path){
        if(path == null){
            path = "";
        }
        if(poolIndex >= soundTimes.length) {
            poolIndex =0;
        }
        soundTimes[poolIndex].sound = sound;
        soundTimes[poolIndex].endTime = (PlatformService.getCurrentTime() + sound.duration );
        soundTimes[poolIndex].path = path;
        soundTimes[poolIndex].startTime = streamId;
        poolIndex++;
        if(poolIndex >= soundTimes.length){
            poolIndex =0;
        }
    }
    /**
     * Releases every filled slot whose end time has passed, unless its sound is paused; if a
     * release throws, the slot is not cleared and is retried at the next sweep.
     */
    public static void playDueSounds(){
        for(int i = 0; i < soundTimes.length; i++) {
            long currentTime = PlatformService.getCurrentTime();
            if(soundTimes[i].sound != null && !soundTimes[i].sound.paused && soundTimes[i].isDue(currentTime)){
                try {
                    soundTimes[i].playSound();
                    soundTimes[i].clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }   
            
        }
    }

    public static void initPool(){
        poolIndex = 0;
        soundTimes = new SoundTime[100];
        for (int i = 0; i < soundTimes.length; i++) {
            soundTimes[i] = new SoundTime();
        }
        loadedCount = 0;
    }
    /**
     * frameCounter runs 1..7 and on the eighth call exceeds 7, resets to 0 and triggers
     * playDueSounds, so releases happen every eighth call.
     */
    public static void update(){
        playGeneration++;
        if(playGeneration > 99) {
            playGeneration =1;
        }
        frameCounter++;
        if(frameCounter > 7) {
            frameCounter = 0;
            playDueSounds();

        }
        // Deactivating the finished cooldown lets the next call sound through playAt.
        if(cleanupTimer != null && cleanupTimer.update()){
            cleanupTimer.deactivate();
        }

    }
    /**
     * Length of one play in getCurrentTime units, -1 when unknown; only a positive value enables
     * the instance cap.
     */
    public int duration = -1;
    /**
     * maximum number of concurrent instances of this sound, non-positive means no limit
     */
    public long maxInstances = -1;
    /**
     * Estimated number of live instances; playAt decays it by elapsed time rather than by release
     * callbacks.
     */
    public long instanceCount = 0;
    public long lastPlayTime = 0;
    public int lastPlayGeneration;
    public String path;
    public SoundEventListener listener;
    public DictionaryKeyValue<Long,Boolean> playingIds;
    /**
     * Ids started in the current generation, used to cap starts per generation.
     */
    public DictionaryKeyValue<Long,Boolean> activeIds;
    public DictionaryKeyValue<Long,Float> volumes;
    public boolean callSound;
    /**
     * Set together with callSound; sends playAt through the shared cooldown.
     */
    public boolean rateLimited;

    public Sound(String path, int maxInstances){
        this(path);
        this.maxInstances = maxInstances;
    }
    /**
     * A leading slash is dropped, so "/audio/hit" is stored and loaded as "audio/hit".
     */
    public Sound(String path){
        if(path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        load(path);
        playingIds = new DictionaryKeyValue<>(5);
        activeIds = new DictionaryKeyValue<>();
        volumes = new DictionaryKeyValue<>();
        if(path.contains("/call/")){
            callSound = true;
            rateLimited = true;
        }

        if(cleanupTimer == null){
            cleanupTimer = new Timer(3.0f);
        }

    }

    public long playWithVolume(float vol, boolean onCall, String tag){
        return playAt(vol, 0,0, onCall, tag);
    }

    public long playWithLoop(boolean loop){
        return playAt(1.0f, 0, 0, loop, null);
    }


    /**
     * Any refusal returns -1 without starting a stream.
     */
    public long playAt( float vol, float pan, float pitch, boolean loop, String tag){

        if(lastPlayGeneration != playGeneration){
            activeIds.clear();
        }

        // Two starts per generation: sizes 0 and 1 pass, and a size of 2 refuses.
        if(activeIds.size()>1) {
            return -1;
        }

        // A call sound that finds the cooldown active is refused; otherwise it starts the
        // cooldown, even if the play below then fails.
        if(rateLimited){
            boolean cooldown = cleanupTimer.isActive();
            if(cooldown) {
                return -1;
            }
            cleanupTimer.activate();
        }

        long pId = -1;
        vol = Game.timeScale*vol * PlayerProfile.getSoundVolume();
        
        // Example: duration 500, instanceCount 3 and 1100 elapsed give 2 presumed finished,
        // leaving 1; with maxInstances 2 the play passes and the count becomes 2.
        if (duration > 0) {
            // one instance is assumed to have finished per elapsed duration
            long l = PlatformService.getCurrentTime()-lastPlayTime;
            long skippedPlays = l/duration;
            instanceCount-=skippedPlays;
            if(instanceCount < 0 ) {
                instanceCount = 0;
            }
            if(maxInstances > 0 && instanceCount >= maxInstances) {
                Debug.log("Cant play " + path + " as max exceding max instances " + maxInstances + " current "+ instanceCount, (short) 32);
                return pId;
            }
            instanceCount++;
            lastPlayTime = PlatformService.getCurrentTime();
        }
        pId =  playInstance(vol, pan, pitch, loop, tag );

        // Only a started stream is tracked and stamps lastPlayGeneration.
        if(pId != -1){
            playingIds.put(pId, true);
            activeIds.put(pId, true);
            lastPlayGeneration = playGeneration;
        }
        return pId;
    }


    /**
     * Plays only if soundsEnabled is true or the sound is not a call sound, the profile has sound
     * on and GameManager.soundInitialized is false; otherwise, or with no handle, it returns -1.
     */
    public final long playInstance( float vol, float pan, float pitch, boolean loop, String tag){
        long pId = -1;
        if(soundsEnabled ||  !callSound) 
            if(PlayerProfile.isSoundEnabled()) 
                if(!GameManager.soundInitialized) {
                
        // Looping streams are never enqueued, so they stay in playingIds until stopInstance or
        // stopAll.
        if(loop) {
            if(soundHandle!=null) {

                // The second argument is pan+1 clamped to at least 0.5: pan 0 gives 1.0 and pan
                // -0.8 gives 0.5.
                pId = soundHandle.loop(vol, Math.max(0.5f, pan+1f), pitch);
            }
        } else {
            if(soundHandle!=null) {

                pId = soundHandle.play(vol, Math.max(0.5f, pan+1f), pitch);
            }
            if(pId != -1) {
                enqueueSound(pId, this, tag);

            }
        }
    }
        // The label "id path" is the key that releaseInstance and stopInstance remove.
        if(pId!= -1) {
            DebugScreenDisplay.addDebugText(pId+" "+path, loop ? "looping" : "once");

        }
        return pId;
    }

    public int getDuration(){
        return duration;
    }

    public boolean isPlaying(long pId){
        if(duration == -1) {
            Debug.log("Sound->isPlaying: Sound duration is not set!!! " + path, (short) 2);
        }
        Boolean b = playingIds.get(pId);
        if(b == null){
            return false;
        }
        return b;
    }
    /**
     * A path with no dot gets ".ogg" appended, so "audio/hit" becomes "audio/hit.ogg", but the
     * duration lookup uses the stored path field. A missing file leaves soundHandle null, and the
     * method still returns true.
     */
    public boolean load(String path){
       
        if(!path.contains(".")){
            path = path + ".ogg";
        }
        FileHandle audioFile = AssetsBundleManager.getFile(path);

        if(audioFile != null && audioFile.exists()){
            
            soundHandle = Gdx.audio.newSound(audioFile);
            //load duration
            try {
                long startTime = PlatformService.getCurrentTime();
                duration = GameGDX.instance.platform.getSoundDuration(this.path);
                totalLoadTime+= (PlatformService.getCurrentTime()-startTime);
            } catch (Exception e) {
                // Duration -1 disables the instance cap and makes enqueued entries due at once.
                duration = -1;
                e.printStackTrace();
            }
            loadedCount++;
        }

        return true;
    }

    public static class SoundTime{
        public Sound sound;
        public long endTime = -1;
        public String path;
        public long startTime;
        private SoundTime(){
        }
        public void playSound(){
            if(sound!= null){
                releaseSound( sound, startTime);
            }
        }
        /**
         * Strictly after endTime; playDueSounds skips a cleared slot because its sound is null.
         */
        public boolean isDue(long currentTime){
            return currentTime > endTime;
        }
        public void clear(){
            startTime = endTime =-1;
            sound = null;
        }

        @Override
        public String toString(){
            return " Sound = "+sound + " endTime "+endTime + "";
        }
    }

    /**
     * Reached from the pool when a one-shot's time is up; it is the only path that notifies the
     * listener.
     */
    public final void releaseInstance(long streamId){
        if(listener != null){
            listener.onSoundEnd();
        }

        playingIds.remove(streamId);
        activeIds.remove(streamId);
        DebugScreenDisplay.removeDebugText(streamId+" "+path);
    }

    /**
     * With no handle it returns early and leaves the maps untouched.
     */
    public void stopAll(){
        if(soundHandle == null) {
            return;
        }
        playingIds.clear();
        activeIds.clear();
        soundHandle.stop();
    }

    public void stopInstance(long pId){
        // -1, as returned by a refused play, stops every instance.
        if(pId == -1){
            stopAll();
            return;
        }
        DebugScreenDisplay.removeDebugText(pId+" "+path);
        playingIds.remove(pId);
        activeIds.remove(pId);

        if(soundHandle!= null) {
            soundHandle.stop(pId);
        }
    }

    /**
     * Pauses each id whose playingIds entry is true, and marks the sound paused so pending
     * releases wait.
     */
    public void pause(){
        Iterator<Long> i = playingIds.keyIterator();
        while(i.hasNext()){
            Boolean val = playingIds.get(i.next());
            if(!val) {
                continue;
            }
            if(soundHandle != null) {
                soundHandle.pause((long) i.current());
            }


        }

        paused = true;
    }

    public void resume(){
        Iterator<Long> i = playingIds.keyIterator();
        while(i.hasNext() ){
            Boolean val = playingIds.get(i.next());

            if(!val) {
                continue;
            }
            if(soundHandle != null) {
                soundHandle.resume((long) i.current());
            }


        }
        paused = false;
    }

    /**
     * Example: volume 0.5, a stored 0.8, timeScale 1 and profile volume 1 give 0.4.
     */
    public void setVolume(long pId, float volume){
        Float playVol = volumes.get(pId);
        volume = playVol == null ? volume : volume*playVol;
        volume = volume * Game.timeScale * PlayerProfile.getSoundVolume();
        if(soundHandle!= null) {
            soundHandle.setVolume(pId, volume);
        }
    }

    /**
     * After this call soundHandle is null, so later plays return -1.
     */
    public boolean dispose(){
        try {
            if(soundHandle != null) {
                soundHandle.stop();
                soundHandle.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundHandle = null;
        loadedCount--;

        return true;
    }

    /** The UI click, loaded once by the game manager. */
    public static Sound clickSound;

    public static void loadClickSound(String path) {
        clickSound = new Sound(path);
    }

    /**
     * Returns -1 when loadClickSound has not run.
     */
    public static long playClickSound() {
        return clickSound == null ? -1 : clickSound.play(false);
    }

    public long play(boolean loop) {
        return playWithLoop(loop);
    }

    public void stop(long pId) {
        stopInstance(pId);
    }
}
