package com.taltavik.platform;

/**
 * Callbacks of the platform window (activity / desktop window) to the game: pause and resume of
 * the platform side, platform events and dialog results. GameGDX implements them.
 */
public interface RIWindowListener {

    /** The platform resumed (activity or window back in front). */
    void platformResume();

    /** The platform stopped (activity or window gone to the background). */
    void platformStop();

    /** A platform event, e.g. the text entered in an input dialog (null when cancelled). */
    void forwardEvent(int type, String param);

    /** The answer of a platform dialog; resultCode -111 means no answer. */
    void onActivityResult(int requestCode, int resultCode, String[] data);
}
