/*
 * Converts shapes to and from text and coordinate forms, and turns straight-edged paths into
 * polygon regions or per-loop coordinate arrays. Rectangles round-trip through comma-separated
 * text, and whole paths are written as letter-tagged segment lists. toPolylines and toShape form a
 * pair: the first splits a path into one flat x,y array per loop and the second rebuilds a shape
 * from those arrays. Most path methods walk an untransformed PathIterator and reject curve
 * segments where only straight edges make sense.
 */
package esign;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RectangularShape;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Converts Shape objects to/from text representations.
 */
public final class BoundsCodec {
    /** Converts a rectangle to the form "x, y, width, height". */
    public static String formatDoubleRect(final DoubleRectangle r) {
        // Uses Java's default double text, so a rectangle at 1, 2.5 with size 3 by 4 becomes "1.0,
        // 2.5, 3.0, 4.0", which parseDoubleRect reads back.
        return r.x + ", " + r.y + ", " + r.width + ", " + r.height;
    }

    /** Parses a rectangle from the form "x, y, width, height". */
    public static DoubleRectangle parseDoubleRect(final String s)
            throws NumberFormatException {
        final DoubleRectangle r = new DoubleRectangle();
        // Spaces and commas both separate tokens and are not returned, so "1,2,3,4" and "1 , 2 , 3
        // , 4" parse alike; tokens after the fourth are ignored.
        final StringTokenizer st = new StringTokenizer(s, " ,", false);
        try {
            r.x = Double.parseDouble(st.nextToken());
            r.y = Double.parseDouble(st.nextToken());
            r.width = Double.parseDouble(st.nextToken());
            r.height = Double.parseDouble(st.nextToken());
        } catch (final NoSuchElementException ignored) {
            // Too few tokens are reported as a NumberFormatException carrying the whole input, so
            // callers handle one exception type for both bad and missing numbers.
            throw new NumberFormatException(s);
        }
        return r;
    }

    /** Converts a rectangle to the form "x, y, width, height". */
    public static String formatRectangle(final Rectangle r) {
        return r.x + ", " + r.y + ", " + r.width + ", " + r.height;
    }

    /** Parses a rectangle from the form "x, y, width, height". */
    public static Rectangle parseRectangle(final String s)
            throws NumberFormatException {
        final Rectangle r = new Rectangle();
        // Same tokenizing as parseDoubleRect, but each value must be an integer, so "1.0, 2, 3, 4"
        // fails.
        final StringTokenizer st = new StringTokenizer(s, " ,", false);
        try {
            r.x = Integer.parseInt(st.nextToken());
            r.y = Integer.parseInt(st.nextToken());
            r.width = Integer.parseInt(st.nextToken());
            r.height = Integer.parseInt(st.nextToken());
        } catch (final NoSuchElementException ignored) {
            throw new NumberFormatException(s);
        }
        return r;
    }

    // General paths
    // -------------

    /** Converts a path to a string. Returns an empty string for an empty path. */
    public static String formatPath(final Shape s) {
        final StringBuffer buf = new StringBuffer("");
        // A null transform yields the shape's own coordinates.
        final PathIterator it = s.getPathIterator(null);
        // Six slots hold the largest segment, a cubic with three control and end points.
        final double[] coords = new double[6];
        int type;
        while (!it.isDone()) {
            type = it.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_MOVETO:
                buf.append("M");
                // Each value is followed by a space, so moveTo(0,0), lineTo(10,0), close gives
                // "M0.0 0.0 L10.0 0.0 Z".
                appendValues(buf, coords, 2);
                break;
            case PathIterator.SEG_LINETO:
                buf.append("L");
                appendValues(buf, coords, 2);
                break;
            case PathIterator.SEG_QUADTO:
                buf.append("Q");
                appendValues(buf, coords, 4);
                break;
            case PathIterator.SEG_CUBICTO:
                buf.append("C");
                appendValues(buf, coords, 6);
                break;
            case PathIterator.SEG_CLOSE:
                // Close carries no coordinates, so nothing follows Z; a following move is written
                // directly after it, as "ZM".
                buf.append("Z");
                break;
            default:
                // PathIterator defines only the five segment types handled above.
                throw new Error();
            }
            it.next();
        }
        // Trim drops the space left after the last value when the path does not end with Z.
        return buf.length() > 0 ? buf.toString().trim() : "";
    }

    /**
     * Writes only the first count entries of coords; entries beyond them may hold values from an
     * earlier, longer segment.
     */
    private static void appendValues(final StringBuffer buf,
            final double[] coords, final int count) {
        int i = 0;
        for (i = 0; i < count; i += 1)
            buf.append(coords[i]).append(" ");
    }

    /** Determines if two shapes produce the same path. 
      * Returns true if 'one' == 'two'.
      * Both shapes can be null.
      */
    public static boolean samePath(final Shape one, final Shape two) {
        // Identity first, which also covers both being null.
        if (one == two)
            return true;
        if (one == null || two == null)
            return false;
        final PathIterator it1 = one.getPathIterator(null);
        final PathIterator it2 = two.getPathIterator(null);
        final double[] coords1 = new double[6];
        final double[] coords2 = new double[6];
        int type;
        int i;
        while (!it1.isDone() && !it2.isDone()) {
            type = it1.currentSegment(coords1);
            // Segment types must match step by step before any coordinates are compared.
            if (type != it2.currentSegment(coords2))
                return false;
            // Only the coordinates the segment type uses are compared, with exact equality, so
            // values that differ by rounding, or NaN values, count as different.
            switch (type) { // fall-through
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                for (i = 0; i < 2; i += 1) {
                    if (coords1[i] != coords2[i])
                        return false;
                }
                break;
            case PathIterator.SEG_QUADTO:
                for (i = 0; i < 4; i += 1) {
                    if (coords1[i] != coords2[i])
                        return false;
                }
                break;
            case PathIterator.SEG_CUBICTO:
                for (i = 0; i < 6; i += 1) {
                    if (coords1[i] != coords2[i])
                        return false;
                }
                break;
            }
            it1.next();
            it2.next();
        }
        // Paths of different segment counts end the loop with one iterator still open and so
        // compare unequal.
        return it1.isDone() && it2.isDone();
    }

    // -----------------------------
    // Polygon-specific functionality
    // -----------------------------

    /** Converts a simple shape to a polygon region. More generic shapes are
      * not supported.
      */
    public static PolygonRegion toRegion(final Shape s) {
        // Any RectangularShape is taken by its frame x, y, width and height, without walking its
        // outline.
        if (s instanceof RectangularShape) {
            final RectangularShape r = (RectangularShape)s;
            return PolygonRegion.fromRect(r.getX(), r.getY(), r.getWidth(),
                    r.getHeight());
        }
        return buildRegion(s.getPathIterator(null));
    }

    /** Builds a polygonal region from a simple shape. */
    private static PolygonRegion buildRegion(final PathIterator it) {
        // Coordinates are converted with PolygonRegion.toFixed before being stored.
        final double[] coords = new double[6];
        int type;
        // One-element arrays act as holders that the PolygonRegion and Polygon2 helpers receive
        // and read or fill in.
        final PolygonRegion[] output = new PolygonRegion[1];
        final Polygon2[] ploop = new Polygon2[1];
        boolean foundOuter = false;
        while (!it.isDone()) {
            type = it.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_MOVETO:
                // A second moveTo before a close is rejected, so each loop must be closed before
                // the next starts.
                if (ploop[0] != null)
                    throw new IllegalStateException("Path is already open");
                Polygon2.addPoint(ploop, PolygonRegion.toFixed(coords[0]),
                        PolygonRegion.toFixed(coords[1]));
                break;
            case PathIterator.SEG_LINETO:
                if (ploop[0] == null)
                    throw new IllegalStateException("Missing moveTo");
                Polygon2.addPoint(ploop, PolygonRegion.toFixed(coords[0]),
                        PolygonRegion.toFixed(coords[1]));
                break;
            case PathIterator.SEG_QUADTO:
                throw new IllegalStateException("quadTo is not supported");
            case PathIterator.SEG_CUBICTO:
                throw new IllegalStateException("cubeTo is not supported");
            case PathIterator.SEG_CLOSE:
                if (ploop[0] == null)
                    throw new IllegalStateException("Missing moveTo");
                boolean isValid;
                // Loops that normalize rejects are dropped, yet the holder is still cleared below
                // so the next moveTo can start a loop.
                isValid = ploop[0].normalize();
                // Make sure the orientation of the polygons is set correctly
                if (isValid) {
                    // The first accepted loop is forced inverted and every later one non-inverted,
                    // so the first closed loop is treated as the outer boundary.
                    if (!foundOuter) {
                        // Assume the first polygon has the outer region
                        if (!ploop[0].isInverted())
                            ploop[0].invert();
                        foundOuter = true;
                    } else {
                        // Set other polygons to the opposite of the first
                        if (ploop[0].isInverted())
                            ploop[0].invert();
                    }
                    PolygonRegion.includeLoop(output, ploop[0]);
                }
                // Clearing the holder marks the loop as finished; an open loop at the end of the
                // path is never passed to includeLoop.
                ploop[0] = null;
                break;
            default:
                throw new Error();
            }
            it.next();
        }
        // If no loop was closed and accepted, output[0] was never handed to includeLoop and null
        // is returned.
        return output[0];
    }

    // -------------------------------
    // Coordinate-path-specific logic
    // -------------------------------

    /** Converts a coordinate path to a series of polygonal paths. */
    public static double[][] toPolylines(final PathIterator it) {
        final double[] coords = new double[6];
        int type;
        // Each row holds one loop's interleaved x,y values; rows start at 20 slots and are trimmed
        // to their exact length on close.
        double[][] loops = new double[1][20];
        boolean loopStarted = false;
        int coordIndex = 0;
        int segments = 0;
        while (!it.isDone()) {
            type = it.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_MOVETO:
                if (loopStarted)
                    throw new IllegalStateException("Path is already open");
                loopStarted = true;
                // segments counts loops started, so the current loop's row is segments - 1.
                segments += 1;
                coordIndex = 0;
                loops = ensureCapacity(loops, segments - 1, 2, false);
                // For moveTo(0,0), lineTo(4,0), lineTo(4,3), close, coordIndex goes 2, 4, 6 and
                // the row is trimmed to {0,0,4,0,4,3}.
                System.arraycopy(coords, 0, loops[segments - 1], 0, 2);
                coordIndex += 2;
                break;
            case PathIterator.SEG_LINETO:
                if (!loopStarted)
                    throw new IllegalStateException("Missing moveTo");
                loops = ensureCapacity(loops, segments - 1, coordIndex + 2,
                        false);
                System.arraycopy(coords, 0, loops[segments - 1], coordIndex, 2);
                coordIndex += 2;
                break;
            case PathIterator.SEG_QUADTO:
                throw new IllegalStateException("quadTo is not supported");
            case PathIterator.SEG_CUBICTO:
                throw new IllegalStateException("cubeTo is not supported");
            case PathIterator.SEG_CLOSE:
                if (!loopStarted)
                    throw new IllegalStateException("Missing moveTo");
                // Trimming on close gives each row a length of exactly twice its point count,
                // which toPath and toCoordinatePath depend on.
                loops = ensureCapacity(loops, segments - 1, coordIndex, true);
                loopStarted = false;
                break;
            default:
                throw new Error();
            }
            it.next();
        }
        // Defend against an empty path with no moveTo
        if (segments == 0)
            segments = 1;
        // Also trims a final loop left unclosed; with no moveTo at all, row 0 is trimmed to length
        // 0, so the result always has at least one row.
        loops = ensureCapacity(loops, segments - 1, coordIndex, true);
        return loops;
    }

    /** Ensures that an indexed segment will be able to hold a new tuple 
      * without reallocation. Allocates plenty of room before resizing the
      * segment.
      */
    private static double[][] ensureCapacity(double[][] loops,
            final int segment, final int used, final boolean trimCapacity) {
        // Allocate segments if needed
        if (loops.length < segment + 1) {
            // A missing row is added with a fresh 20-slot array; the method returns at once
            // because the first tuple, needing 2 slots, always fits.
            final double[][] bigger = new double[segment + 1][];
            for (int k = 0; k < loops.length; k += 1)
                bigger[k] = loops[k];
            // Allocate a full-size coordinate array
            bigger[segment] = new double[20];
            return bigger;
        }
        // Reallocate the actual coordinate array
        final int capacity = loops[segment].length;
        // Reads as (trim and size differs) or (too small): trimming sets the length to used,
        // growth doubles it, for example 20 to 40 when used reaches 22.
        if (trimCapacity && capacity != used || capacity < used) {
            final int newCapacity = trimCapacity ? used : capacity * 2;
            final double[] resized = new double[newCapacity];
            System.arraycopy(loops[segment], 0, resized, 0,
                    capacity < used ? capacity : used);
            loops[segment] = resized;
        }
        return loops;
    }

    /** Converts an array of coordinates to a path. */
    private static Path2D toPath(final double[][] loops) {
        final Path2D.Double p = new Path2D.Double();
        int each;
        int k;
        double[] loop;
        for (each = 0; each < loops.length; each += 1) {
            // Add a path loop
            loop = loops[each];
            k = 0;
            final int len = loop.length;
            // Rows with fewer than two values draw nothing, so an empty row from toPolylines adds
            // no segment.
            if (len >= 2) {
                // The first pair starts the loop and each later pair adds a straight edge;
                // closePath then joins the last point back to the first.
                p.moveTo(loop[k++], loop[k++]);
                while (k < len) {
                    p.lineTo(loop[k++], loop[k++]);
                }
                p.closePath();
            }
        }
        return p;
    }

    /** Converts interleaved x/y coordinates to a coordinate path. */
    public static CoordinatePath toCoordinatePath(final double[] coords) {
        // Integer division drops an odd trailing value: {1,2,3,4,5} gives x {1,3} and y {2,4}.
        final int count = coords.length / 2;
        final double[] x = new double[count];
        final double[] y = new double[count];
        int k;
        int i;
        k = 0;
        for (i = 0; i < count; i += 1) {
            x[i] = coords[k++];
            y[i] = coords[k++];
        }
        final CoordinatePath p = new CoordinatePath();
        p.setPoints(x, y);
        return p;
    }

    /** Converts polygonal loops to a shape; a single loop becomes a coordinate path. */
    public static Shape toShape(final double[][] loops) {
        // Several loops need a general path, while a single loop becomes a CoordinatePath built
        // from its point pairs.
        if (loops.length > 1) {
            return toPath(loops);
        } else {
            return toCoordinatePath(loops[0]);
        }
    }

    // ----------------
    // Shape duplicator
    // ----------------

    /** Returns an independent copy of a shape. Null-safe. */
    public static Shape cloneShape(final Shape s) {
        if (s == null)
            return null;
        // Types are checked in this order and the first match decides which clone is used.
        if (s instanceof RectangularShape) {
            return (RectangularShape)((RectangularShape)s).clone();
        } else if (s instanceof CoordinatePath) {
            return (CoordinatePath)((CoordinatePath)s).clone();
        } else if (s instanceof Path2D) {
            return (Path2D)((Path2D)s).clone();
        } else if (s instanceof CustomShape) {
            return (CustomShape)((CustomShape)s).clone();
        } else if (s instanceof Polygon) {
            final Polygon p = (Polygon)s;
            // Polygon is rebuilt from its point arrays and count rather than cloned.
            return new Polygon(p.xpoints, p.ypoints, p.npoints);
        } else {
            // Other Shape types are rejected rather than copied partly.
            throw new IllegalArgumentException("Don't know how to clone " + s);
        }
    }
}
