// Stand-in: the Audience Network (Facebook) SDK is not in this build, so there is nothing to start.
package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Starts the Audience Network SDK (stand-in: only logs).
 */
public class AudienceNetworkInitializeHelper {
    public static void initialize() {
        Debug.log("AudienceNetworkInitializeHelper: Audience Network SDK not in this build");
    }
}
