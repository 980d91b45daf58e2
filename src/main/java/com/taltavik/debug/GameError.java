package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

/**
 * Reports an error the game can go on after: logged, sent to crash reporting, and shown as a
 * toast while the debug tools are on.
 */
public class GameError {

    public static String lastError;

    public static void showError(String message) {
        lastError = message;
        Debug.logWarning("GameError: " + message);
        PlatformService.reportException("GameError: " + message, new IllegalStateException(message));
        if (Debug.enabled) {
            Debug.addToast(new ToastMessage(message, 4000));
        }
    }

    public static void report(String message) { showError(message); }

    public static void show(String message) { showError(message); }
}
