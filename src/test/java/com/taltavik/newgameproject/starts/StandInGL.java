package com.taltavik.newgameproject.starts;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.graphics.GL20;

/**
 * Test stand-in for the GL device (there is no GPU in the tests): a {@link Proxy} of libGDX's
 * {@link GL20} (or of Android's GL10, see {@link #as}) that answers what libGDX asks to run
 * frames: a GL ES 2.0 version string, increasing object ids, success for every shader compile and
 * program link, a few limits from glGetIntegerv, and the viewport it was given. Every other call
 * does nothing and answers 0 / false / "". It counts the calls by name for the tests.
 */
public final class StandInGL implements InvocationHandler {

    /** The stand-in as libGDX's GL20: assign it to Gdx.gl and Gdx.gl20. */
    public final GL20 gl20;

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final int[] viewport;

    public StandInGL(int width, int height) {
        viewport = new int[] {0, 0, width, height};
        gl20 = as(GL20.class);
    }

    /** The same stand-in behind another GL interface (e.g. javax.microedition.khronos.opengles.GL10). */
    public <T> T as(Class<T> glInterface) {
        return glInterface.cast(Proxy.newProxyInstance(glInterface.getClassLoader(), new Class<?>[] {glInterface}, this));
    }

    /** How many times the GL call of this name was made. */
    public int calls(String name) {
        AtomicInteger count = calls.get(name);
        return count == null ? 0 : count.get();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            switch (name) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "StandInGL";
            }
        }
        calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        switch (name) {
            case "glGetString":
                switch ((Integer) args[0]) {
                    case GL20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
                    case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
                    case GL20.GL_EXTENSIONS: return "";
                    default: return "stand-in";
                }
            case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
            case "glGenFramebuffer": case "glGenRenderbuffer":
                return ids.incrementAndGet();
            case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": {
                IntBuffer out = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) out.put(out.position() + i, ids.incrementAndGet());
                return null;
            }
            case "glGetUniformLocation": case "glGetAttribLocation":
                return ids.incrementAndGet();
            case "glGetShaderiv": case "glGetProgramiv": {
                int pname = (Integer) args[1];
                IntBuffer out = (IntBuffer) args[2];
                out.put(out.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                        || pname == GL20.GL_VALIDATE_STATUS ? 1 : 0);
                return null;
            }
            case "glGetIntegerv": {
                IntBuffer out = (IntBuffer) args[1];
                int[] values = integers((Integer) args[0]);
                for (int i = 0; i < values.length; i++) out.put(out.position() + i, values[i]);
                return null;
            }
            case "glGetFloatv": {
                FloatBuffer out = (FloatBuffer) args[1];
                out.put(out.position(), 0f);
                return null;
            }
            case "glViewport":
                for (int i = 0; i < 4; i++) viewport[i] = (Integer) args[i];
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            default:
                return zero(method.getReturnType());
        }
    }

    private int[] integers(int pname) {
        switch (pname) {
            case GL20.GL_VIEWPORT: return viewport.clone();
            case GL20.GL_MAX_TEXTURE_SIZE: case GL20.GL_MAX_RENDERBUFFER_SIZE: return new int[] {4096};
            case GL20.GL_MAX_VIEWPORT_DIMS: return new int[] {4096, 4096};
            case GL20.GL_MAX_VERTEX_ATTRIBS: case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
            case GL20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS: return new int[] {16};
            case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS: return new int[] {32};
            default: return new int[] {0};
        }
    }

    private static Object zero(Class<?> type) {
        if (type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == char.class) return (char) 0;
        if (type == String.class) return "";
        return null;
    }
}
