/*
 * Builds polygon outlines for a stroke of a given width drawn along an elliptic arc, a whole
 * ellipse, a wrapped point chain or an open point chain, and stores them in four shared
 * PolygonShape fields. The build methods clear these fields and then refill them: leftCurve and
 * rightCurve hold the two sides, joinedCurve holds both sides stitched into one ring by
 * joinCurves, and centerCurve holds the path itself. toShape reads those fields afterwards, so a
 * build has to run first. Point-chain strokes start as one width-wide quad per segment
 * (computeRoundCap), trimIntersections mitres the quads of long neighbours, and the corners are
 * then gathered into the side curves. The static helpers do the sampling, line intersection, area
 * and nearest-point geometry.
 */
package esign;

import java.util.Enumeration;
import java.util.Vector;

public abstract class OutlineBuilder {
    public DoubleRectangle shape = null;
    /**
     * Inner side of the stroke: the shrunken ellipse or the smaller-area side; for a point chain
     * of zero width and for every closed outline it is the input path itself.
     */
    public PolygonShape leftCurve;
    /**
     * Outer side of the stroke, set only when the width is positive; in buildClosedOutline it is
     * the whole closed ring of quad corners.
     */
    public PolygonShape rightCurve;
    /**
     * Both sides stitched into one closed ring by joinCurves; buildClosedOutline points it at the
     * same object as rightCurve.
     */
    public PolygonShape joinedCurve;
    /**
     * The unwidened path: the nominal ellipse or arc, or the input points.
     */
    public PolygonShape centerCurve;
    public double cachedLength = -1.0D;


    /**
     * Returns the bounding box of rightCurve, or of leftCurve when there is no right curve, after
     * mapping its points through the transform if one is given; returns null when neither curve is
     * set.
     */
    public final DoubleRectangle toShape(AffineTransform2D transform) {
        PolygonShape curve = null;
        if (this.rightCurve != null) {
            curve = this.rightCurve;
        } else if (this.leftCurve != null) {
            curve = this.leftCurve;
        }

        if (curve != null) {
            if (transform != null) {
                double[][] points = curve.getCoordinates();
                // The copy keeps the rows-of-x-and-y layout of getCoordinates, and
                // points[0].length passes the point count.
                double[][] transformed = new double[points.length][points[0].length];
                transform.transform(points, 0, transformed, 0, points[0].length);
                curve = new PolygonShape(transformed[0], transformed[1], transformed[0].length);
            }
            return curve.getBounds();
        }
        return null;
    }


    public abstract void setTolerance(double tolerance);


    /**
     * Stitches two {xs, ys} arrays into one closed ring: all inner points, the first inner point
     * again, then the outer points in reverse order, ending back at the first outer point. Does
     * nothing when either array is null, so joinedCurve then keeps its current value; each array
     * needs at least one point because of the modulo.
     */
    public final void joinCurves(double[][] innerCurve, double[][] outerCurve) {
        double[][] joined = null;
        if ((innerCurve != null) && (outerCurve != null)) {
            int innerCount = innerCurve[0].length;
            int outerCount = outerCurve[0].length;
            joined = new double[2][innerCount + outerCount + 2];
            for (int k = 0; k < 2; k++) {
                for (int m = 0; m <= innerCount; m++) {
                    joined[k][m] = innerCurve[k][(m % innerCount)];
                }
                // The index (innerCount + outerCount + 1 - m) % outerCount runs 0, outerCount-1,
                // ..., 1, 0; with three inner and three outer points the ring is i0 i1 i2 i0 o0 o2
                // o1 o0, eight points in all.
                for (int m = innerCount + 1; m < innerCount + outerCount + 2; m++) {
                    joined[k][m] = outerCurve[k][(innerCount + outerCount + 1 - m) % outerCount];
                }
            }
            this.joinedCurve = new PolygonShape(joined[0], joined[1], joined[0].length);
        }
    }


    /**
     * Builds the stroke of an elliptic arc with angles in radians; sampleEllipse samples each
     * curve at 250 points.
     */
    public final void buildOutline(double centerX, double centerY, double radiusX, double radiusY, double startAngle, double sweepAngle, double lineWidth) {


        // A sweep of a full turn or more becomes a closed ellipse, and the start angle is then not
        // used.
        if ((sweepAngle >= 6.283185307179586D) || (sweepAngle <= -6.283185307179586D)) {
            buildOffsetCurves(centerX, centerY, radiusX, radiusY, lineWidth);

            return;
        }

        this.centerCurve = null;
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        // Zero radius, negative width or zero sweep leave all four curves null.
        if ((radiusX == 0.0D) || (radiusY == 0.0D) || (lineWidth < 0.0D) || (sweepAngle == 0.0D))
            return;
        double[][][] curves = new double[2][][];
        double offsetRadiusX = radiusX - lineWidth / 2.0D;
        double offsetRadiusY = radiusY - lineWidth / 2.0D;
        // The inner edge exists only while half the width is smaller than both radii; radii 10 and
        // 4 with width 10 give offsets 5 and -1, so there is no inner curve.
        if ((offsetRadiusX > 0.0D) && (offsetRadiusY > 0.0D)) {
            // The inner arc is sampled from the end angle back to the start, opposite to the outer
            // arc.
            curves[0] = sampleEllipse(centerX, centerY, offsetRadiusX, offsetRadiusY, startAngle + sweepAngle, -sweepAngle, 250);
        }
        // With zero width no outer or joined curve is made, and when both radii are positive
        // leftCurve becomes the nominal arc sampled in reverse.
        if (lineWidth > 0.0D) {
            offsetRadiusX = radiusX + lineWidth / 2.0D;
            offsetRadiusY = radiusY + lineWidth / 2.0D;
            curves[1] = sampleEllipse(centerX, centerY, offsetRadiusX, offsetRadiusY, startAngle, sweepAngle, 250);
            joinCurves(curves[0], curves[1]);
            if (curves[1] != null) {
                this.rightCurve = new PolygonShape(curves[1][0], curves[1][1], curves[1][0].length);
            }
        }
        if (curves[0] != null) {
            this.leftCurve = new PolygonShape(curves[0][0], curves[0][1], curves[0][0].length);
        }
        double[][] centerPoints = sampleEllipse(centerX, centerY, radiusX, radiusY, startAngle, sweepAngle, 250);
        if (centerPoints != null) {
            this.centerCurve = new PolygonShape(centerPoints[0], centerPoints[1], centerPoints[0].length);
        }
    }


    /**
     * Builds the stroke of a whole axis-aligned ellipse with sampleEllipseHalf, using the same
     * clearing, early-return and offset rules as buildOutline.
     */
    public final void buildOffsetCurves(double centerX, double centerY, double radiusX, double radiusY, double lineWidth) {
        this.centerCurve = null;
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        if ((radiusX == 0.0D) || (radiusY == 0.0D) || (lineWidth < 0.0D))
            return;
        double[][][] curves = new double[2][][];
        double offsetRadiusX = radiusX - lineWidth / 2.0D;
        double offsetRadiusY = radiusY - lineWidth / 2.0D;
        if ((offsetRadiusX > 0.0D) && (offsetRadiusY > 0.0D)) {
            // The inner curve uses sign 1 and the outer curve sign -1, so the two run round the
            // ellipse in opposite directions before joinCurves reverses the outer one.
            curves[0] = sampleEllipseHalf(centerX, centerY, offsetRadiusX, offsetRadiusY, 1.0D);
        }
        if (lineWidth > 0.0D) {
            offsetRadiusX = radiusX + lineWidth / 2.0D;
            offsetRadiusY = radiusY + lineWidth / 2.0D;
            curves[1] = sampleEllipseHalf(centerX, centerY, offsetRadiusX, offsetRadiusY, -1.0D);
            joinCurves(curves[0], curves[1]);
            this.rightCurve = new PolygonShape(curves[1][0], curves[1][1], curves[1][0].length);
        }
        if (curves[0] != null) {
            this.leftCurve = new PolygonShape(curves[0][0], curves[0][1], curves[0][0].length);
        }

        // centerCurve is set whenever the early return is not taken, even for zero width.
        double[][] centerPoints = sampleEllipseHalf(centerX, centerY, radiusX, radiusY, 1.0D);
        this.centerCurve = new PolygonShape(centerPoints[0], centerPoints[1], centerPoints[0].length);
    }

    /**
     * Square root clamped to at least 1e-8, so callers can divide by it; zero, negative or NaN
     * input gives 1e-8, and 4 gives 2.
     */
    public static double safeSqrt(double value) {
        return value > 0.0D ? Math.max(Math.sqrt(value), 1.0E-8D) : 1.0E-8D;
    }

    /**
     * Square root that returns 0.1 for zero or negative input, after printing the value when
     * verbose is set.
     */
    private static double sqrtOrWarn(double value, boolean verbose) {
        if (value > 0.0D) {
            return Math.sqrt(value);
        }
        if (verbose) {
            System.out.println("Radikant <=0: " + value);
        }
        return 0.1D;
    }


    // Samples the upper half of an axis-aligned ellipse left to right, then the lower half back.
    private static double[][] sampleEllipseHalf(double centerX, double centerY, double radiusX, double radiusY, double sign) {
        // The first 125 points walk dx from -radiusX to +radiusX in steps of radiusX / 62 (124
        // steps span 2 * radiusX), and the other 125 walk back; y is the circle of radius radiusX
        // scaled by radiusY / radiusX.
        int pointCount = 250;
        double[][] points = new double[2][pointCount];
        double dx = -radiusX;
        double step = radiusX / 62.0D;
        double aspect = radiusY / radiusX;
        double radiusXSquared = radiusX * radiusX;
        int j = 0;
        for (j = 0; j < pointCount / 2; j++) {
            points[0][j] = (centerX + dx);
            // safeSqrt keeps the end points finite when rounding makes radiusXSquared - dx * dx
            // slightly negative.
            points[1][j] = (centerY + sign * aspect * safeSqrt(radiusXSquared - dx * dx));
            dx += step;
        }
        // After the first loop dx is one step past radiusX; stepping back once starts the return
        // pass at radiusX, so that x value appears twice.
        for (dx -= step; j < pointCount; j++) {
            points[0][j] = (centerX + dx);
            points[1][j] = (centerY - sign * aspect * safeSqrt(radiusXSquared - dx * dx));
            dx -= step;
        }
        return points;
    }


    /**
     * Samples pointCount points evenly over the arc, both ends included, returned as {xs, ys}; y
     * subtracts the sine, so positive angles move toward smaller y. Example: start 0, sweep pi and
     * 3 points give (cx + rx, cy), (cx, cy - ry), (cx - rx, cy).
     */
    public static double[][] sampleEllipse(double centerX, double centerY, double radiusX, double radiusY, double startAngle, double sweepAngle, int pointCount) {
        // The step sweepAngle / (pointCount - 1) needs at least two points, so fewer return null.
        if (pointCount < 2) {
            return null;
        }
        double[][] points = new double[2][pointCount];
        double angleStep = sweepAngle / (pointCount - 1);
        for (int i = 0; i < pointCount; i++) {
            double angle = startAngle + i * angleStep;
            points[0][i] = (centerX + radiusX * Math.cos(angle));
            points[1][i] = (centerY - radiusY * Math.sin(angle));
        }
        return points;
    }

    /**
     * Builds the stroke of a point chain that wraps back to its first point: point k gets the quad
     * of its segment to point k + 1 (the last point pairs with point 0), joints between long
     * neighbours are mitred, and the quad corners form the two sides.
     */
    public final void buildFromPolyline(double[][] polyline, double lineWidth) {
        this.centerCurve = null;
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        // Null input or fewer than two points leaves all curves null.
        if ((polyline == null) || (polyline[0].length < 2)) {
            return;
        }
        int pointCount = polyline[0].length;
        double[][][] sides = new double[2][][];
        if (lineWidth > 0.0D) {
            sides[0] = new double[2][2 * pointCount];
            sides[1] = new double[2][2 * pointCount];

            double[][][] segments = new double[pointCount][][];
            segments[0] = computeRoundCap(polyline[0][0], polyline[1][0], polyline[0][1], polyline[1][1], lineWidth);

            boolean previousLong = false;
            boolean currentLong = false;
            // A segment counts as long when its Manhattan length exceeds twice the width;
            // isFarFrom takes both x values first, then both y values.
            boolean firstLong = previousLong = isFarFrom(polyline[0][0], polyline[0][1], polyline[1][0], polyline[1][1], 2.0D * lineWidth);
            for (int j = 0; j < pointCount - 1; j++) {
                segments[(j + 1)] = computeRoundCap(polyline[0][(j + 1)], polyline[1][(j + 1)], polyline[0][((j + 2) % pointCount)], polyline[1][((j + 2) % pointCount)], lineWidth);

                currentLong = isFarFrom(polyline[0][(j + 1)], polyline[0][((j + 2) % pointCount)], polyline[1][(j + 1)], polyline[1][((j + 2) % pointCount)], 2.0D * lineWidth);

                // Only a joint between two long segments is mitred; trimIntersections with -0.2
                // replaces both quads with versions that share their joint corners.
                if ((previousLong && currentLong)) {
                    double[][][] trimmed = trimIntersections(segments[j], segments[(j + 1)], -0.2D, false);

                    segments[j] = trimmed[0];
                    segments[(j + 1)] = trimmed[1];
                }
                previousLong = currentLong;
            }


            // Closing joint between the last segment (back to point 0) and the first; after the
            // loop currentLong holds the last segment's length test.
            if ((firstLong && currentLong)) {
                double[][][] trimmed = trimIntersections(segments[(pointCount - 1)], segments[0], -0.2D, false);

                segments[(pointCount - 1)] = trimmed[0];
                segments[0] = trimmed[1];
            }

            // Corners 1 and 2 of every quad go to one side and corners 0 and 3 to the other, two
            // points per segment, so each side has 2 * pointCount points.
            for (int j = 0; j < 2 * pointCount; j += 2) {
                int k = j / 2;
                sides[0][0][j] = segments[k][0][1];
                sides[0][1][j] = segments[k][1][1];
                sides[0][0][(j + 1)] = segments[k][0][2];
                sides[0][1][(j + 1)] = segments[k][1][2];
                sides[1][0][j] = segments[k][0][0];
                sides[1][1][j] = segments[k][1][0];
                sides[1][0][(j + 1)] = segments[k][0][3];
                sides[1][1][(j + 1)] = segments[k][1][3];
            }
            // polygonArea ignores winding, so this only compares size: the smaller side becomes
            // sides[0] (leftCurve) and the larger side becomes sides[1] (rightCurve).
            if (polygonArea(sides[0]) > polygonArea(sides[1])) {
                double[][] swap = sides[1];
                sides[1] = sides[0];
                sides[0] = swap;
            }

            joinCurves(sides[0], sides[1]);
            this.rightCurve = new PolygonShape(sides[1][0], sides[1][1], sides[1][0].length);

        } else {

            // With zero or negative width the path itself is the left curve, and no right or
            // joined curve exists.
            sides[0] = polyline;

        }
        this.leftCurve = new PolygonShape(sides[0][0], sides[0][1], sides[0][0].length);

        this.centerCurve = new PolygonShape(polyline[0], polyline[1], polyline[0].length);
    }

    /**
     * Builds one closed ring around an open chain of n - 1 segments, without wrapping back to the
     * first point.
     */
    public final void buildClosedOutline(double[][] polygon, double lineWidth) {
        // centerCurve is not cleared here, so the early return below keeps the one from an earlier
        // build.
        this.leftCurve = null;
        this.rightCurve = null;
        this.joinedCurve = null;
        if ((polygon == null) || (polygon[0].length < 2)) {
            return;
        }
        double[][][] outline = new double[2][][];
        if (lineWidth > 0.0D) {
            // Each segment adds four ring points: corners 0 and 3 forward along the front of the
            // ring, and corners 1 and 2 backward along its back.
            int segmentCount = polygon[0].length - 1;
            outline[0] = new double[2][4 * segmentCount];
            double[][][] segments = new double[segmentCount][][];
            segments[0] = computeRoundCap(polygon[0][0], polygon[1][0], polygon[0][1], polygon[1][1], lineWidth);
            boolean previousLong = false;
            boolean currentLong = false;
            boolean firstLong = previousLong = isFarFrom(polygon[0][0], polygon[0][1], polygon[1][0], polygon[1][1], 2.0D * lineWidth);
            for (int j = 0; j < segmentCount - 1; j++) {
                segments[(j + 1)] = computeRoundCap(polygon[0][(j + 1)], polygon[1][(j + 1)], polygon[0][(j + 2)], polygon[1][(j + 2)], lineWidth);
                currentLong = isFarFrom(polygon[0][(j + 1)], polygon[0][(j + 2)], polygon[1][(j + 1)], polygon[1][(j + 2)], 2.0D * lineWidth);
                // Unlike buildFromPolyline, a joint is trimmed when previousLong or currentLong is
                // true.
                if ((previousLong) || (currentLong)) {
                    double[][][] trimmed = trimIntersections(segments[j], segments[(j + 1)], -0.2D, false);
                    segments[j] = trimmed[0];
                    segments[(j + 1)] = trimmed[1];
                }
            }
            // For segment k, positions 2k and 2k + 1 take corners 0 and 3, and positions 4s - 1 -
            // 2k and 4s - 2 - 2k take corners 1 and 2; with one segment the ring is c0, c3, c2,
            // c1, the rectangle itself.
            for (int j = 0; j < 2 * segmentCount; j += 2) {
                int k = j / 2;
                outline[0][0][j] = segments[k][0][0];
                outline[0][1][j] = segments[k][1][0];
                outline[0][0][(j + 1)] = segments[k][0][3];
                outline[0][1][(j + 1)] = segments[k][1][3];
                outline[0][0][(4 * segmentCount - 1 - j)] = segments[k][0][1];
                outline[0][1][(4 * segmentCount - 1 - j)] = segments[k][1][1];
                outline[0][0][(4 * segmentCount - 1 - j - 1)] = segments[k][0][2];
                outline[0][1][(4 * segmentCount - 1 - j - 1)] = segments[k][1][2];
            }
            this.rightCurve = new PolygonShape(outline[0][0], outline[0][1], outline[0][0].length);
            this.joinedCurve = this.rightCurve;
        }
        this.leftCurve = new PolygonShape(polygon[0], polygon[1], polygon[0].length);

        this.centerCurve = new PolygonShape(polygon[0], polygon[1], polygon[0].length);
    }

    /**
     * Delegates to computeCapPoints without printing.
     */
    public static double[][] computeRoundCap(double x1, double y1, double x2, double y2, double width) {
        return computeCapPoints(x1, y1, x2, y2, width, false);
    }


    /**
     * Returns the four corners of the width-wide rectangle centred on the segment, as {xs, ys}:
     * corners 0 and 1 at the start, 2 and 3 at the end, with 0 and 3 on one side and 1 and 2 on
     * the other. Example: (0,0) to (10,0) with width 4 gives (0,2), (0,-2), (10,-2), (10,2).
     */
    public static double[][] computeCapPoints(double x1, double y1, double x2, double y2, double width, boolean verbose) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // For a zero-length segment sqrtOrWarn yields 0.1, so the offsets are zero and the corners
        // collapse onto the points.
        double length = sqrtOrWarn(dx * dx + dy * dy, verbose);
        if (verbose && (length == 0.0D)) {
            System.out.println("w ist 0");
            return new double[2][4];
        }
        double halfWidth = width / 2.0D;
        double scaledDx = halfWidth * dx / length;
        double scaledDy = halfWidth * dy / length;
        return new double[][]{
                {x1 - scaledDy, x1 + scaledDy, x2 + scaledDy, x2 - scaledDy},
                {y1 + scaledDx, y1 - scaledDx, y2 - scaledDx, y2 + scaledDx}};
    }

    /**
     * Mitres two quads with the stricter limit -0.8, which keeps the plain two-line mitre up to
     * turns of about 143 degrees.
     */
    public static double[][][] trimCurves(double[][] first, double[][] second) {
        return trimIntersections(first, second, -0.8D, false);
    }


    /**
     * Makes two consecutive quads in the computeCapPoints layout meet at a shared joint. The first
     * quad keeps its start corners 0 and 1 and gets new end corners 2 and 3; the second keeps its
     * end corners 2 and 3 and gets new start corners 0 and 1. cosineLimit chooses between the
     * plain mitre and the crossed construction used for sharp turns.
     */
    public static double[][][] trimIntersections(double[][] first, double[][] second, double cosineLimit, boolean unused) {
        // d1,d2 runs along the first quad's 0-3 edge from end to start, and d3,d4 runs along the
        // second quad's 0-3 edge forward; d5 to d8 are the same for the 1-2 edges.
        double d1 = first[0][0] - first[0][3];
        double d2 = first[1][0] - first[1][3];
        double d3 = second[0][3] - second[0][0];
        double d4 = second[1][3] - second[1][0];
        double d5 = first[0][1] - first[0][2];
        double d6 = first[1][1] - first[1][2];
        double d7 = second[0][2] - second[0][1];
        double d8 = second[1][2] - second[1][1];

        // A zero-length 0-3 edge borrows the direction of the 1-2 edge.
        boolean firstDegenerate = (d1 == 0.0D) && (d2 == 0.0D);
        if (firstDegenerate) {
            d1 = d5;
            d2 = d6;
        }
        boolean secondDegenerate = (d3 == 0.0D) && (d4 == 0.0D);
        if (secondDegenerate) {
            d3 = d7;
            d4 = d8;
        }

        double d9 = d1 * d4 - d3 * d2;
        double d10 = safeSqrt((d1 * d1 + d2 * d2) * (d3 * d3 + d4 * d4));
        // d9 is the cross product and d10 the product of the lengths, so this tests whether the
        // sine is below 0.09 in magnitude, meaning nearly parallel edges within about 5 degrees of
        // straight or reversed; both quads are then squared off with adjustSegment.
        if (Math.abs(d9) < 0.09D * d10) {
            double[][][] adjusted = new double[2][][];
            adjusted[0] = adjustSegment(first, true, 0);
            adjusted[1] = adjustSegment(second, false, 0);
            return adjusted;
        }
        // This is the dot product of the two forward directions, so comparing it with cosineLimit
        // * d10 tests the cosine of the turn; a limit of -0.2 allows turns up to about 102
        // degrees.
        double d11 = -(d1 * d3 + d2 * d4);

        double[][][] result = new double[2][2][4];


        result[0][0][0] = first[0][0];
        result[0][1][0] = first[1][0];
        result[0][0][1] = first[0][1];
        result[0][1][1] = first[1][1];

        double d12 = second[0][1] - first[0][2];
        double d13 = second[1][1] - first[1][2];
        double d14 = second[0][0] - first[0][3];
        double d15 = second[1][0] - first[1][3];
        double[][] intersections;
        boolean perpendicular;
        if (d11 > cosineLimit * d10) {

            intersections = new double[2][];
            // Plain mitre: the 0-3 edge lines of both quads meet in one point and the 1-2 edge
            // lines in another, and both quads share these two points.
            intersections[0] = findIntersection(second[0][0], second[1][0], d1, d2, d3, d4, d14, d15);

            intersections[1] = findIntersection(second[0][1], second[1][1], d1, d2, d3, d4, d12, d13);

            result[0][0][2] = intersections[1][0];
            result[0][1][2] = intersections[1][1];
            result[0][0][3] = intersections[0][0];
            result[0][1][3] = intersections[0][1];

            result[1][0][0] = intersections[0][0];
            result[1][1][0] = intersections[0][1];
            result[1][0][1] = intersections[1][0];
            result[1][1][1] = intersections[1][1];

        } else {

            // Sharp turn: each edge line of the second quad is intersected with the opposite-side
            // edge line of the first, and the results become the first quad's new end corners.
            intersections = new double[3][];
            intersections[0] = findIntersection(second[0][0], second[1][0], d1, d2, d3, d4, second[0][0] - first[0][2], second[1][0] - first[1][2]);

            intersections[1] = findIntersection(second[0][1], second[1][1], d1, d2, d3, d4, second[0][1] - first[0][3], second[1][1] - first[1][3]);

            result[0][0][2] = intersections[0][0];
            result[0][1][2] = intersections[0][1];
            result[0][0][3] = intersections[1][0];
            result[0][1][3] = intersections[1][1];

            perpendicular = isPerpendicular(second[0][0] - second[0][1], second[1][0] - second[1][1], d3, d4);
            // The sign of the cross product picks the side of the turn; on that side the second
            // quad's start corner comes from a limited intersection when intersectSegments finds
            // one, and from the crossed point otherwise.
            if (d9 > 0.0D) {

                intersections[2] = intersectSegments(second[0][1], second[1][1], d1, d2, d7, d8, d12, d13, true, perpendicular, false);

                result[1][0][0] = intersections[0][0];
                result[1][1][0] = intersections[0][1];
                if (intersections[2] != null) {
                    result[1][0][1] = intersections[2][0];
                    result[1][1][1] = intersections[2][1];
                } else {
                    result[1][0][1] = intersections[1][0];
                    result[1][1][1] = intersections[1][1];
                }
            } else {
                // uses the unsubstituted direction of the second segment's outer edge
                intersections[2] = intersectSegments(second[0][0], second[1][0], d1, d2, second[0][3] - second[0][0], second[1][3] - second[1][0], d14, d15, true, perpendicular, false);
                if (intersections[2] == null) {
                    result[1][0][0] = intersections[0][0];
                    result[1][1][0] = intersections[0][1];
                } else {
                    result[1][0][0] = intersections[2][0];
                    result[1][1][0] = intersections[2][1];
                }
                result[1][0][1] = intersections[1][0];
                result[1][1][1] = intersections[1][1];
            }
        }


        // The second quad's end corners are copied unchanged.
        result[1][0][2] = second[0][2];
        result[1][1][2] = second[1][2];
        result[1][0][3] = second[0][3];
        result[1][1][3] = second[1][3];


        // The result is kept only if both quads still have their long edges pointing the same way;
        // otherwise both quads are squared off with adjustSegment.
        if ((hasPositiveOrientation(result[0])) && (hasPositiveOrientation(result[1]))) {
            return result;
        }


        result[0] = adjustSegment(first, true, 0);
        result[1] = adjustSegment(second, false, 0);
        return result;
    }


    /**
     * Intersects the line through (x, y) with direction (dx, dy) and the line through (x -
     * offsetX, y - offsetY) with direction (otherDx, otherDy), and returns (x, y) + t * (dx, dy);
     * otherT is the parameter on the other line. Parallel lines (det 0) give t = 0, which is the
     * point (x, y) itself.
     */
    public static double[] intersectSegments(double x, double y, double otherDx, double otherDy, double dx, double dy, double offsetX, double offsetY, boolean limited, boolean perpendicular, boolean bounded) {
        double det = dx * otherDy - otherDx * dy;
        double t = det == 0.0D ? 0.0D : (otherDx * offsetY - offsetX * otherDy) / det;
        double otherT = det == 0.0D ? 0.0D : (dx * offsetY - offsetX * dy) / det;

        // limited rejects points past otherT 1 or t 0.8, then caps t at 0.3, or at 1 when
        // perpendicular is set; a negative t is left as it is.
        if (limited) {
            if ((otherT > 1.0D) || (t > 0.8D)) {
                return null;
            }
            t = Math.min(perpendicular ? 1.0D : 0.3D, t);
        }
        // bounded requires both parameters to lie within [-0.01, 1.01], a small tolerance around
        // the two segments.
        if (bounded) {
            if ((otherT < -0.01D) || (otherT > 1.01D) || (t < -0.01D) || (t > 1.01D))
                return null;
        }
        return pointOnSegment(x, y, dx, dy, t);
    }


    /**
     * Unclipped intersection: the point is returned even when it lies far outside both segments.
     */
    public static double[] findIntersection(double x, double y, double otherDx, double otherDy, double dx, double dy, double offsetX, double offsetY) {
        return intersectSegments(x, y, otherDx, otherDy, dx, dy, offsetX, offsetY, false, false, false);
    }


    /**
     * Point at parameter t along (dx, dy) from (x, y); t = 0.5 gives the midpoint.
     */
    public static double[] pointOnSegment(double x, double y, double dx, double dy, double t) {
        return new double[]{
                x + dx * t,
                y + dy * t};
    }


    /**
     * Manhattan distance test taking both x values first, then both y values; (0,0) to (3,4) gives
     * 7, which exceeds a distance of 6.
     */
    private static boolean isFarFrom(double x1, double x2, double y1, double y2, double distance) {
        double manhattanDistance = Math.abs(x2 - x1) + Math.abs(y2 - y1);
        if (manhattanDistance > distance) {
            return true;
        }
        return false;
    }

    /**
     * Shoelace area, wrapping from the last point to the first; the absolute value makes it
     * independent of winding. The unit square gives a cross sum of 2 and an area of 1.
     */
    public static double polygonArea(double[][] polygon) {
        int pointCount = polygon[0].length;
        double crossSum = 0.0D;
        for (int j = 0; j < pointCount; j++) {
            int k = (j + 1) % pointCount;
            crossSum += polygon[0][j] * polygon[1][k] - polygon[1][j] * polygon[0][k];
        }
        return Math.abs(crossSum) / 2.0D;
    }


    /**
     * True when the cosine of the angle between the vectors is below 1e-4 in magnitude; safeSqrt
     * keeps the divisor at least 1e-8, so a zero vector gives cosine 0 and counts as
     * perpendicular.
     */
    private static boolean isPerpendicular(double ax, double ay, double bx, double by) {
        double lengthProduct = safeSqrt((ax * ax + ay * ay) * (bx * bx + by * by));


        if (lengthProduct == 0.0D) return true;

        double cosine = (ax * bx + ay * by) / lengthProduct;
        if (Math.abs(cosine) < 1.0E-4D) return true;
        return false;
    }


    /**
     * Searches a Vector of {xs, ys} arrays for the point closest to (x, y) strictly inside radius:
     * vertices first, and perpendicular feet on edges only when no vertex qualifies. Returns null
     * when nothing lies within radius, so a radius of zero always gives null.
     */
    public static double[] findNearestPoint(Vector polygons, double x, double y, double radius) {
        double minDistanceSquared = radius * radius;

        double[] nearest = null;
        Enumeration elements = polygons.elements();

        while (elements.hasMoreElements()) {
            double[][] polygon = (double[][]) elements.nextElement();
            for (int i = 0; i < polygon[0].length; i++) {
                double distanceSquared = (polygon[0][i] - x) * (polygon[0][i] - x) + (polygon[1][i] - y) * (polygon[1][i] - y);


                // The comparison is strict, so on ties the first vertex found wins.
                if (distanceSquared < minDistanceSquared) {
                    minDistanceSquared = distanceSquared;
                    if (nearest == null) {
                        nearest = new double[2];
                    }
                    nearest[0] = polygon[0][i];
                    nearest[1] = polygon[1][i];
                }
            }
        }

        // The edge pass includes the closing edge from the last point to the first, and only feet
        // with projection t in [0, 1] count.
        if (nearest == null) {
            elements = polygons.elements();
            while (elements.hasMoreElements()) {
                double[][] polygon = (double[][]) elements.nextElement();
                for (int j = 0; j < polygon[0].length; j++) {
                    int k = (j + 1) % polygon[0].length;
                    double dx = polygon[0][k] - polygon[0][j];
                    double dy = polygon[1][k] - polygon[1][j];
                    double edgeLengthSquared = dx * dx + dy * dy;
                    if (edgeLengthSquared > 0.0D) {
                        double offsetX = x - polygon[0][j];
                        double offsetY = y - polygon[1][j];
                        double t = (dx * offsetX + dy * offsetY) / edgeLengthSquared;
                        if ((t >= 0.0D) && (t <= 1.0D)) {
                            // The cross product squared over the edge length squared is the
                            // squared perpendicular distance.
                            double distanceSquared = dx * offsetY - offsetX * dy;
                            distanceSquared = distanceSquared * distanceSquared / edgeLengthSquared;
                            if (distanceSquared < minDistanceSquared) {
                                minDistanceSquared = distanceSquared;
                                nearest = pointOnSegment(polygon[0][j], polygon[1][j], dx, dy, t);
                            }
                        }
                    }
                }
            }
        }
        return nearest;
    }


    /**
     * True when the 0-3 and 1-2 edges point the same way (positive dot product); a flipped or
     * degenerate quad gives false.
     */
    private static boolean hasPositiveOrientation(double[][] quad) {
        double dot = (quad[0][3] - quad[0][0]) * (quad[0][2] - quad[0][1]) + (quad[1][3] - quad[1][0]) * (quad[1][2] - quad[1][1]);

        if (dot > 0.0D) {
            return true;
        }
        return false;
    }


    /**
     * Squares off one end of a quad by projecting a target point onto both long edge lines. With
     * adjustEnd the start corners stay and corners 2 and 3 become the projections; otherwise the
     * end corners stay and corners 0 and 1 are rebuilt. anchor 0 targets corner 3 (or corner 0),
     * anchor 1 the midpoint of that end, and any other value corner 2 (or corner 1). Example:
     * corners (0,2), (0,-2), (12,-2), (10,2) with adjustEnd and anchor 0 keep (10,2) and move
     * corner 2 to (10,-2).
     */
    private static double[][] adjustSegment(double[][] quad, boolean adjustEnd, int anchor) {
        double d1 = quad[0][3] - quad[0][0];
        double d2 = quad[0][2] - quad[0][1];
        double d3 = quad[1][3] - quad[1][0];
        double d4 = quad[1][2] - quad[1][1];
        double d5 = d2;
        double d6 = d4;
        double[][] result = new double[2][4];

        double d7 = d5 * d5 + d6 * d6;
        double d8 = d1 * d1 + d3 * d3;
        // If either long edge has zero length, the returned quad stays all zeros.
        if ((d7 != 0.0D) && (d8 != 0.0D)) {
            if (adjustEnd) {
                result[0][0] = quad[0][0];
                result[1][0] = quad[1][0];
                result[0][1] = quad[0][1];
                result[1][1] = quad[1][1];

                double targetX;
                double targetY;
                if (anchor == 0) {
                    targetX = quad[0][3];
                    targetY = quad[1][3];
                } else if (anchor == 1) {
                    targetX = 0.5D * (quad[0][2] + quad[0][3]);
                    targetY = 0.5D * (quad[1][2] + quad[1][3]);
                } else {
                    targetX = quad[0][2];
                    targetY = quad[1][2];
                }
                // t is the projection of the target onto the 1-2 edge, measured from corner 1 in
                // units of that edge's length.
                double t = ((targetX - quad[0][1]) * d5 + (targetY - quad[1][1]) * d6) / d7;
                result[0][2] = (quad[0][1] + t * d5);
                result[1][2] = (quad[1][1] + t * d6);

                t = ((targetX - quad[0][0]) * d1 + (targetY - quad[1][0]) * d3) / d8;
                result[0][3] = (quad[0][0] + t * d1);
                result[1][3] = (quad[1][0] + t * d3);
            } else {
                double targetX;
                double targetY;
                if (anchor == 0) {
                    targetX = quad[0][0];
                    targetY = quad[1][0];
                } else if (anchor == 1) {
                    targetX = 0.5D * (quad[0][1] + quad[0][0]);
                    targetY = 0.5D * (quad[1][1] + quad[1][0]);
                } else {
                    targetX = quad[0][1];
                    targetY = quad[1][1];
                }
                double t = ((targetX - quad[0][0]) * d1 + (targetY - quad[1][0]) * d3) / d8;
                result[0][0] = (quad[0][0] + t * d1);
                result[1][0] = (quad[1][0] + t * d3);
                t = ((targetX - quad[0][1]) * d5 + (targetY - quad[1][1]) * d6) / d7;
                result[0][1] = (quad[0][1] + t * d5);
                result[1][1] = (quad[1][1] + t * d6);
                result[0][2] = quad[0][2];
                result[1][2] = quad[1][2];
                result[0][3] = quad[0][3];
                result[1][3] = quad[1][3];
            }
        }
        return result;
    }
}
