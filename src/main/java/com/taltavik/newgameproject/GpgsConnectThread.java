/*
 * Connects to GPGS on a background thread when the stored shouldConnectGPGS flag is true or the
 * session count is under four. Status code 3 stores false, and Game.isStartupPending is cleared
 * whether or not a connect was attempted.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.gpgs.GPGS;

public final class GpgsConnectThread extends Thread {
    @Override
    public void run() {
        if (Boolean.parseBoolean(Storage.getValue("shouldConnectGPGS", "true")) || ExtensionManager.sessionCount < 4) {
            System.out.print("connecting. gpgs...................");
            int statusCode = GPGS.connect();
            System.out.print("status code is...................." + statusCode);
            if (statusCode == 3) {
                Storage.setValue("shouldConnectGPGS", "false");
            }
        }
        Game.isStartupPending = false;
    }
}
