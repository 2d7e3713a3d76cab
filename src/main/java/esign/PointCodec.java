package esign;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Converts points to/from the text form "x, y" (as BoundsCodec does for rectangles).
 */
public final class PointCodec {
    /** Converts a point to the form "x, y". */
    public static String format(final Vector2d p) {
        return p.x + ", " + p.y;
    }

    /** Parses a point from the form "x, y". */
    public static Vector2d parse(final String s) throws NumberFormatException {
        final StringTokenizer st = new StringTokenizer(s, " ,", false);
        try {
            return new Vector2d(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
        } catch (final NoSuchElementException ignored) {
            throw new NumberFormatException(s);
        }
    }
}
