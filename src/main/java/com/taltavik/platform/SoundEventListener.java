package com.taltavik.platform;

/**
 * Told by a Sound when its playing instance ends.
 */
public interface SoundEventListener {
    void onSoundEnd();
}
