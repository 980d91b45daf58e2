package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;

/** Receiver of a cinematic's callbacks (every Entity). */
public interface CinematicEventListener {

    /** An event keyed in the cinematic fired: handler name and its parameters. */
    void onCinematicEvent(String handlerName, String[] parameters);

    void onCinematicStart(Cinematic cinematic);

    void onCinematicUpdate(Cinematic cinematic);

    void onTimeLineEvent(CinematicTimeLine timeLine, float animTime, Cinematic cinematic);

    void onFinish(Cinematic cinematic);
}
