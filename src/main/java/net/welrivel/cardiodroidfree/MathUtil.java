/*
 * lerp blends linearly: an a of 0 gives v1, and 1 gives v2.
 */
package net.welrivel.cardiodroidfree;

/**
 * Mathematics helpers.
 */
final class MathUtil {
    public static float lerp(final float v1, final float v2, final float a) {
        return v1 * (1.0f - a) + v2 * a;
    }
}
