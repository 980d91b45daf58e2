package com.taltavik;

/**
 * Easing functions. Each family answers the value between {@code from} and {@code to} after
 * {@code elapsed} of {@code duration} (elapsed is clamped to 0..duration; a zero duration gives to).
 */
public class TweenFunctions {

    private static float progress(float elapsed, float duration) {
        if (duration <= 0) {
            return 1f;
        }
        float t = elapsed / duration;
        return t < 0 ? 0 : (t > 1 ? 1 : t);
    }

    /** Straight interpolation. */
    public static class Linear {
        public static float ease(float from, float to, float elapsed, float duration) {
            return from + (to - from) * progress(elapsed, duration);
        }
    }

    /** Cubic curves; ease() is the in-out curve (slow start, fast middle, slow end). */
    public static class Cubic {
        public static float easeIn(float from, float to, float elapsed, float duration) {
            float t = progress(elapsed, duration);
            return from + (to - from) * t * t * t;
        }

        public static float easeOut(float from, float to, float elapsed, float duration) {
            float t = progress(elapsed, duration) - 1f;
            return from + (to - from) * (t * t * t + 1f);
        }

        public static float easeInOut(float from, float to, float elapsed, float duration) {
            float t = progress(elapsed, duration) * 2f;
            if (t < 1f) {
                return from + (to - from) / 2f * t * t * t;
            }
            t -= 2f;
            return from + (to - from) / 2f * (t * t * t + 2f);
        }

        public static float ease(float from, float to, float elapsed, float duration) {
            return easeInOut(from, to, elapsed, duration);
        }
    }
}
