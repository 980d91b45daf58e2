package com.taltavik.gamemanager;

/** Told when an entity it listens to is created (Entity.create) or destroyed (Entity.destroyAll). */
public interface EntityLifecycleListener {

    void onEntityCreated(Entity entity);

    void onEntityDestroyed(Entity entity);
}
