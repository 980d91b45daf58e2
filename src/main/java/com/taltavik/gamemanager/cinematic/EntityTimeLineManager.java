package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Plays one entity's part of a cinematic: its property timelines and its keyed events. update()
 * advances the clock (one frame of 1/60 s times speed and timeScale, in playDirection) and fires
 * the events it passes; applyFrame() writes the timelines' values onto the entity.
 */
public class EntityTimeLineManager {

    public static final float FRAME_TIME = 1.0F / 60.0F;

    /** A handler keyed at a time of the entity's track. */
    public static class TimedEvent {
        public final float time;
        public final String handlerName;
        public final String[] parameters;

        public TimedEvent(float time, String handlerName, String[] parameters) {
            this.time = time;
            this.handlerName = handlerName;
            this.parameters = parameters;
        }
    }

    public Cinematic cinematic;
    public Entity entity;
    /** Timelines by property name. */
    public DictionaryKeyValue<String, CinematicTimeLine> timeLines = new DictionaryKeyValue<>();
    public ArrayList<TimedEvent> events = new ArrayList<>();

    public int currentFrame;
    public float currentTime;
    public float duration;
    public int speed = 1;
    public float timeScale = 1.0F;
    /** 1 forwards, -1 backwards. */
    public int playDirection = 1;
    public boolean isPlaying;

    public EntityTimeLineManager() {
    }

    /** Copy of the tracks of a template (the cinematic keeps the template). */
    public EntityTimeLineManager(EntityTimeLineManager template) {
        Iterator<CinematicTimeLine> iterator = template.timeLines.valueIterator();
        while (iterator.hasNext()) {
            addTimeLine(new CinematicTimeLine(iterator.next()));
        }
        for (int i = 0; i < template.events.size(); i++) {
            addEvent(template.events.get(i));
        }
        speed = template.speed;
        timeScale = template.timeScale;
        playDirection = template.playDirection;
    }

    public void addTimeLine(CinematicTimeLine timeLine) {
        timeLines.put(timeLine.property, timeLine);
        duration = Math.max(duration, timeLine.getDuration());
    }

    public void addEvent(TimedEvent event) {
        events.add(event);
        duration = Math.max(duration, event.time);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void start() {
        currentTime = playDirection >= 0 ? 0 : duration;
        currentFrame = Math.round(currentTime / FRAME_TIME);
        isPlaying = true;
        Iterator<CinematicTimeLine> iterator = timeLines.valueIterator();
        while (iterator.hasNext()) {
            iterator.next().begin(entity);
        }
        fireEvents(currentTime - FRAME_TIME * playDirection, currentTime);
        applyFrame();
    }

    /** Advances one frame and fires the events passed; stops at either end. */
    public void update() {
        if (!isPlaying) {
            return;
        }
        float previous = currentTime;
        currentTime += FRAME_TIME * speed * timeScale * playDirection;
        if (currentTime >= duration && playDirection >= 0) {
            currentTime = duration;
            isPlaying = false;
        } else if (currentTime <= 0 && playDirection < 0) {
            currentTime = 0;
            isPlaying = false;
        }
        currentFrame = Math.round(currentTime / FRAME_TIME);
        fireEvents(previous, currentTime);
    }

    private void fireEvents(float from, float to) {
        if (entity == null) {
            return;
        }
        float low = Math.min(from, to);
        float high = Math.max(from, to);
        for (int i = 0; i < events.size(); i++) {
            TimedEvent event = events.get(i);
            if (from <= to ? event.time > low && event.time <= high : event.time >= low && event.time < high) {
                entity.onCinematicEvent(event.handlerName, event.parameters);
            }
        }
    }

    /** Writes the values of the current time onto the entity. */
    public void applyFrame() {
        if (entity == null) {
            return;
        }
        Iterator<CinematicTimeLine> iterator = timeLines.valueIterator();
        while (iterator.hasNext()) {
            CinematicTimeLine timeLine = iterator.next();
            timeLine.currentTime = currentTime;
            timeLine.apply(entity);
            if (cinematic != null) {
                entity.onTimeLineEvent(timeLine, currentTime, cinematic);
            }
        }
    }

    public boolean isFinished() {
        return !isPlaying;
    }

    public void release() {
        isPlaying = false;
        entity = null;
        cinematic = null;
    }
}
