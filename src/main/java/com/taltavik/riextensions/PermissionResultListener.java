package com.taltavik.riextensions;

/**
 * Called from the host Activity's onRequestPermissionsResult through ExtensionManager.
 */
public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
