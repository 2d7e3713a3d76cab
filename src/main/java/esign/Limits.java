package esign;

/**
 * Bounds the texture coordinates of laid bars are clamped to (off while min is 0).
 */
public final class Limits {
    public static float min = 0f;
    public static float max = 1f;
}
