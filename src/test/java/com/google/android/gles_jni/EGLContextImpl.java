package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for Android's EGLContextImpl, found before android-all's on the test class path.
 * Robolectric loads javax.* outside its sandbox; EGL10's constants build an EGLContextImpl, whose
 * android-all version creates the device's GLImpl (natives that do not exist here). This one holds
 * the handle and has no GL: libGDX's GL goes through the tests' StandInGL instead.
 */
public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
