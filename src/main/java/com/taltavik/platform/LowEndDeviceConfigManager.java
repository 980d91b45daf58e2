package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;

import java.util.HashSet;

/**
 * Settings for devices with little memory. A mobile device whose total memory is below
 * memoryThresholdGb is low-end: runtime-packed images (maps, customers) are packed at
 * resolutionScale of their size (Bitmap draws them scaled back up by 1 / scale) and the skeletons
 * named in unloadedSkeletons are left out of the runtime packer. The remote config keys
 * low_end_memory_threshold_gb, low_end_resolution_scale and low_end_unloaded_skeletons
 * (comma-separated names) change these values.
 */
public class LowEndDeviceConfigManager {

    public static boolean isLowEndDevice;
    public static float memoryThresholdGb = 3.0f;
    public static float resolutionScale = 0.5f;
    public static float totalMemoryGb = -1;
    public static final HashSet<String> unloadedSkeletons = new HashSet<String>();

    public static void init() {
        isLowEndDevice = false;
        totalMemoryGb = -1;
        if (!PlatformService.isMobile()) {
            return;
        }
        PlatformUtilities platform = PlatformService.getPlatform();
        if (platform == null) {
            return;
        }
        try {
            totalMemoryGb = platform.getTotalMemoryGb();
        } catch (Exception e) {
            Debug.logException("LowEndDeviceConfigManager.init", e);
            return;
        }
        isLowEndDevice = totalMemoryGb > 0 && totalMemoryGb < memoryThresholdGb;
        Debug.print("Device memory " + totalMemoryGb + " GB, low-end: " + isLowEndDevice);
    }

    public static void applyRemoteConfig() {
        String threshold = FirebaseRemoteConfigImpl.getString("low_end_memory_threshold_gb");
        if (threshold != null && threshold.length() > 0) {
            memoryThresholdGb = Float.parseFloat(threshold);
            isLowEndDevice = totalMemoryGb > 0 && totalMemoryGb < memoryThresholdGb;
        }
        String scale = FirebaseRemoteConfigImpl.getString("low_end_resolution_scale");
        if (scale != null && scale.length() > 0) {
            float value = Float.parseFloat(scale);
            if (value > 0 && value <= 1) {
                resolutionScale = value;
            }
        }
        String skeletons = FirebaseRemoteConfigImpl.getString("low_end_unloaded_skeletons");
        if (skeletons != null) {
            unloadedSkeletons.clear();
            for (String name : skeletons.split(",")) {
                if (name.trim().length() > 0) {
                    unloadedSkeletons.add(name.trim());
                }
            }
        }
    }

    /**
     * Scale the image at path is packed at: resolutionScale for runtime-packed images on a
     * low-end device, else 1.
     */
    public static float getResolutionScale(String path) {
        if (isLowEndDevice && path != null && Bitmap.isRuntimePacked(path)) {
            return resolutionScale;
        }
        return 1;
    }

    public static boolean isSkeletonUnloaded(String skeletonName) {
        return isLowEndDevice && unloadedSkeletons.contains(skeletonName);
    }
}
