package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.Locale;

/**
 * Bridge to the platform start (Android activity or desktop window) that the game hands to
 * GameGDX. Each platform implements the abstract members; the default members are the names
 * the engine calls, each handing on to the platform member that does the work.
 */
public interface PlatformUtilities {

    /** Loads the audio durations and starts the extensions; then raises GameGDX.initStep. */
    void initAudio();

    void onPause();

    void rateApp();

    float getTotalMemoryGb();

    void showProgressSpinner(int x, int y);

    void hideProgressSpinner();

    String getVersionCode();

    String getAppName();

    String getDeviceModel();

    Object runExternalProcess(String command);

    void sendInputToProcess(Object process, String input);

    void setView(Object view);

    /** Adds every png under the bundle folder (extracted copy first) to pngFiles. */
    boolean collectBundlePngs(String bundleName, ArrayList<FileHandle> pngFiles, boolean forStartUp);

    /** Asks the user for a text; the answer comes back through GameGDX.forwardEvent(id, text). */
    void showInputDialog(int id, String title);

    void logException(String message, Throwable throwable);

    /** Called once per frame. */
    void requestRedraw();

    void sendFeedbackEmail();

    boolean isNetworkAvailable();

    /** Length of a sound in milliseconds, -1 when unknown. */
    int getSoundLength(String path);

    // ---- names the engine calls

    /** Init step 1 of GameGDX. */
    default void initialize() {
        initAudio();
    }

    default void update() {
        requestRedraw();
    }

    default void stop() {
        onPause();
    }

    default void resume() {
    }

    /** A view was created: any loading spinner goes away. */
    default void onViewCreated() {
        hideProgressSpinner();
    }

    /** Event from the game to the platform: opens the text input dialog with that id and title. */
    default void sendEvent(int type, String param) {
        showInputDialog(type, param);
    }

    default void showTextInput(int id, String title) {
        showInputDialog(id, title);
    }

    default boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    default int getSoundDuration(String path) {
        return getSoundLength(path);
    }

    default boolean listFiles(String bundleName, ArrayList<FileHandle> pngFiles, boolean forStartUp) {
        return collectBundlePngs(bundleName, pngFiles, forStartUp);
    }

    default String getPlatformName() {
        return Gdx.app == null ? "Unknown" : Gdx.app.getType().toString();
    }

    default String getPlatformLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Whether the device is a test-lab device; the desktop is none. */
    default boolean isTestEnvironment() {
        return false;
    }
}
