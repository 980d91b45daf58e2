package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for Android's EGLContext, found before android-all's on the test class path.
 * Robolectric loads javax.* outside its sandbox, so android-all's EGLContext would start the
 * device's EGLImpl, whose natives do not exist here. {@link #getEGL()} answers instead with a
 * plain EGL10 for libGDX's AndroidGraphics: a display, eglInitialize, one config for its
 * "OpenGL ES 2.0 available" check, no known config attributes and no current context/display.
 * Every other EGL call answers false / 0 / null.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return new EGLDisplay() { };
                    case "eglInitialize":
                        if (args[1] != null) {
                            ((int[]) args[1])[0] = 1;
                            ((int[]) args[1])[1] = 4;
                        }
                        return true;
                    case "eglChooseConfig":
                        if (args[2] != null && (Integer) args[3] > 0) {
                            ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                        }
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglTerminate":
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "EGL stand-in";
                    default:
                        return method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType() == int.class ? (Object) 0 : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
