package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

/**
 * Reports an error the game can go on after: logged, sent to crash reporting, and shown as a
 * toast while the debug tools are on.
 */
public class GameError {

    public static String lastError;

    public static void showError(String message) {
        showError(message, 0);
    }

    /**
     * level: 0 = error, 1 or more = warning only (logged, not sent to crash reporting).
     */
    public static void showError(String message, int level) {
        lastError = message;
        if (level > 0) {
            Debug.logWarning("GameError(" + level + "): " + message);
            return;
        }
        Debug.logWarning("GameError: " + message);
        PlatformService.reportException("GameError: " + message, new IllegalStateException(message));
        if (Debug.enabled) {
            Debug.addToast(new ToastMessage(message, 4000));
        }
    }

    public static void report(String message) { showError(message); }

    public static void show(String message) { showError(message); }

    public static void show(String message, int level) { showError(message, level); }

    public static void report(String message, int level) { showError(message, level); }
}
