/*
 * ExtensionManager calls these callbacks on each registered listener, in list order, whenever the
 * host forwards an Activity lifecycle event.
 */
package com.taltavik.riextensions;

/**
 * The host Activity's lifecycle, forwarded through ExtensionManager.lifeCycleListeners.
 */
public interface LifeCycleEventListener {
    void onStart();

    void onStop();

    void onResume(Object activity);

    void onPause(Object activity);

    void onDestroy(Object activity);

    void onNewIntent(Object intent);

    void onActivityResult(int requestCode, int resultCode, Object data);
}
