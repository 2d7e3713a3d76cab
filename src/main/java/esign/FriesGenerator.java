/*
 * Builds the pieces of a border frieze that fill the band between an outer and an inner polygon,
 * then lays a pattern course into each piece. generate chooses one of three ways to cut the band
 * at the inner corners, using context.mode: bisector lines (0), a staircase profile (1) or
 * projections of corner edges (2). Each way appends Placement entries to context.placements and
 * ends in checkPolygons. checkPolygons rejects overlapping or empty pieces with error code 512,
 * then lays the pieces in a ring order through layoutCourse, passing leftover tiles from one
 * course to the next. Modes 1 and 2 fall back to mode 0 when they fail for any reason other than
 * code 512.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generates the border frieze pieces between an outer and an inner polygon
 * and lays them out. Supports plain, braided and butt corner joints.
 */
public final class FriesGenerator {

    /**
     * One logger shared by all instances. The FINE messages are wrapped in isLoggable checks so
     * their strings are only built when that level is enabled.
     */
    private static Logger log = Logger.getLogger("com.belretra.parquet.Randfries");
    /**
     * Holds the input settings and receives every result: placements, laying summary, error code
     * and the per-course lists. All methods below read or write it, so one generator must not run
     * two generations at once on the same model.
     */
    public ParquetModel context;

    public FriesGenerator(ParquetModel parentContext) {
        this.context = parentContext;
    }

    /** Optionally adjusts the inner region before generating. */
    public final boolean generateAdjusted(GroupNode2 transformResult, PolygonRegion outer, PolygonRegion inner, boolean adjust) {
        // Only the inner region is replaced, and only for this call. The outer region is passed on
        // unchanged.
        if (adjust) {
            inner = context.adjustRegion(inner);
        }

        return generate(transformResult, outer, inner);
    }

    /** Main entry: dispatch to the corner joint mode (plain/braided/butt). */
    public final boolean generate(GroupNode2 transformResult, PolygonRegion outer, PolygonRegion inner) {
        // INPUT: outer -- outer boundary polygon
        //        inner -- inner polygon
        // OUTPUT: boolean success; populates context.placements

        if (FriesGenerator.log.isLoggable(Level.FINE)) {
            FriesGenerator.log.fine("**************** Generate Fries *************");
        }


        // A fresh summary for each run. checkPolygons adds each laid course's own summary into it,
        // so totals never carry over from an earlier run.
        context.layingSummary = new LayingSummary();

        outer.toArrays();
        inner.toArrays();
        // Modes 1 and 2 try their own corner construction first. If it fails with a code other
        // than 512, such as 8 or 16 for non-right angles, they retry with plain joints on the same
        // outer and inner polygons.
        switch (context.mode) {
            case 0:
                return generateOutline(transformResult, outer, inner);
            case 1:
                if (generateBraided(transformResult, outer, inner)) {
                    return true;
                }
                // In the code shown, 512 is set only by checkPolygons, when pieces overlap, a
                // piece is empty or a piece overlaps the inner region. Retrying with plain joints
                // is skipped in that case.
                if (context.errorCode != 512) {
                    return generateOutline(transformResult, outer, inner);
                }
                return false;
            case 2:
                if (generateBlunt(transformResult, outer, inner)) {
                    return true;
                }
                if (context.errorCode != 512) {
                    return generateOutline(transformResult, outer, inner);
                }
                return false;
        }
        // Any mode value other than 0, 1 or 2 fails here without building pieces and without
        // setting an error code.
        return false;
    }

    /**
     * Validates the frieze pieces (no overlaps, no empty pieces, none overlapping the region)
     * and lays them out, starting at the piece nearest to the reference point.
     */
    private boolean checkPolygons(GroupNode2 transformResult, PolygonRegion region) {
        // The large start value means "no side found yet". If no piece has an edge parallel to
        // context.up, nearestSideIndex stays 0 and laying starts at the first stored piece.
        double distToSide = 10000.0;
        int nearestSideIndex = 0;

        // check overlaps between all pairs
        int polySize = context.placements.size();
        // Every unordered pair is tested once, because j starts at i + 1. With n pieces that is
        // n(n-1)/2 calls to combine, for example 6 calls for 4 pieces.
        for (int i = 0; i < polySize - 1; i++) {
          PolygonRegion polygon1 = ((Placement) context.placements.elementAt(i)).owner;
            for (int j = i + 1; j < polySize; j++) {
                PolygonRegion intersectionStrip;
                // The result of combine with mode 1 is measured as the shared area of the two
                // pieces. A null result counts as no overlap.
                if ((intersectionStrip = PolygonRegion.combine(polygon1, ((Placement) context.placements.elementAt(j)).owner, 1)) != null) {
                    double intersectionArea = ParquetModel.area(intersectionStrip);
                    // Shared areas up to 0.001 are tolerated, so pieces that only touch along an
                    // edge, or produce tiny numeric slivers, do not fail the check.
                    if (intersectionArea > 0.001) {
                        context.errorCode = 512;
                        return false;
                    }
                }
            }
        }

        // check empty pieces and overlaps with the region
        for (int i = 0; i < polySize; i++) {
            PolygonRegion currentScaledBox;
            double currentBoxArea;
            // A piece whose area is below the same 0.001 threshold counts as empty and fails the
            // whole generation with code 512.
            if ((currentBoxArea = ParquetModel.area(currentScaledBox = ((Placement) context.placements.elementAt(i)).owner)) < 0.001) {
                context.errorCode = 512;
                return false;
            }

            PolygonRegion intersectionStrip;
            // region is the inner polygon passed in by each construction, so this rejects any
            // piece that reaches into the inner field.
            if ((intersectionStrip = PolygonRegion.combine(currentScaledBox, region, 1)) != null) {
                double overlapArea;
                if ((overlapArea = ParquetModel.area(intersectionStrip)) > 0.001) {
                    context.errorCode = 512;
                    return false;
                }
            }
        }

        // find the piece whose side parallel to the up direction is nearest to the reference point
        for (int i = 0; i < polySize; i++) {
            // Only the first contour of each piece is examined. Its edges are walked cyclically,
            // with the last vertex joining back to vertex 0.
            double[][][] fb = ((Placement) context.placements.elementAt(i)).owner.toArrays();
            int fs = fb[0].length;
            for (int j = 0; j < fs; j++) {
                double rx = fb[0][j][0] - fb[0][(j + 1) % fs][0];
                double rz = fb[0][j][1] - fb[0][(j + 1) % fs][1];
                // The 2D edge is lifted into the x/z plane, the plane that context.up and
                // referencePoint use.
                Vector3f2 sv = new Vector3f2((float) rx, 0.0F, (float) rz);
                double dist;
                // The edge counts as parallel to up when its angle to up is within 0.01 rad of 0
                // or of pi, so both edge directions qualify.
                if ((Math.abs(dist = Vector3f2.angle(sv, context.up)) < 0.01 || Math.abs(Math.PI - dist) < 0.01)) {
                    LineSegment lineSegment;
                    double lineSegmentDistance;
                    // Among all parallel edges of all pieces, the one closest to the reference
                    // point (x, z) wins. For example, with parallel edges at distances 3 and 7,
                    // the piece owning the distance-3 edge becomes the start piece.
                    if ((lineSegmentDistance = (lineSegment = new LineSegment(new Vector2d(fb[0][j][0], fb[0][j][1]), new Vector2d(fb[0][(j + 1) % fs][0], fb[0][(j + 1) % fs][1]))).distanceTo(new Vector2d(context.referencePoint.x, context.referencePoint.z))) < distToSide) {
                        distToSide = lineSegmentDistance;
                        nearestSideIndex = i;
                    }
                }
            }
        }

        // lay courses from nearest side outward
        int currentSideIndex = nearestSideIndex;
        PreviousTile previousGroup = null;
        for (int i = 0; i < polySize; i++) {

            Placement currentPlacement = (Placement)context.placements.elementAt(currentSideIndex);

            LayingSummary ld2 = new LayingSummary();
            PlacementResult2 result;
            // The loop counter i is passed as the course index, not the storage index. The
            // half-start pattern, the last-course handling and the progress share therefore follow
            // laying order.
            result = layoutCourse(currentPlacement.owner, currentPlacement.index, currentPlacement.position, ld2, i, polySize, previousGroup);
            // layoutCourse returns null for missing settings, an unknown layout mode or a stop
            // request. The whole generation then fails without setting an error code here.
            if (result == null) {
                return false;
            }


            // context.running is checked before and after attaching the node, so a stop request
            // aborts before this course's summary is added to the totals.
            if (!context.running) {
                return false;
            }
            // A scene node is attached only when a browser is present. Without one, courses are
            // still laid and their summaries and lists are still recorded.
            if (context.browser != null) {
                transformResult.addChild(result.node);
            }

            if (!context.running) {
                return false;
            }

            context.layingSummary.add(ld2);

            // Leftover tiles from this course are handed to the next piece, which lets cut pieces
            // continue around the corners.
            previousGroup = result.remainders;
            currentSideIndex = (currentSideIndex + 1) % polySize;
        }

        return true;
    }

    /**
     * Builds the layout helper for one piece, lays it, and appends the helper's drawables, drawn
     * items and item list to the context lists. Those three lists get exactly one entry for each
     * course that completes, so their indices stay aligned.
     */
    private PlacementResult2 layoutCourse(PolygonRegion region, int side, Vector2d start, LayingSummary summary, int courseIndex, int totalCourses, PreviousTile remainders) {
        // INPUT: region -- single piece polygon; side -- reference edge index; start -- start point;
        //        courseIndex, totalCourses -- position among the pieces
        //        remainders -- remainders from the previous piece
        // OUTPUT: PlacementResult2 with TransformNode2 and remainders
        boolean roundFlipping = ((courseIndex / 2) % 2 == 0);
        // Only the first settings entry is used. An empty list, a missing primary appearance or a
        // missing pattern makes the course fail with null.
        if (context.settingsList.size() == 0) {
            return null;
        }
        Settings settings = context.settingsList.get(0);
        Appearance2 td = settings.primary;
        if (td == null) {
            return null;
        }

        InstallableItem wood;
        // Item 0 of the appearance is the material given to the built-in pattern layouts below.
        wood = td.getItem(0);

        Pattern p;
        if ((p = td.pattern) == null) {
            return null;
        }

        // create course layout helper based on pattern type
        BarLayout tb;

        // An index of -1 means the pattern key is not one of the installable patterns. The generic
        // PatternLayout branch then handles it.
        int itemIndex = PatternInstaller.indexOfPattern(p.key);
        if (itemIndex != -1) {
            // This writes context.layoutMode itself, so once bondMode is 1 the switch and the
            // later cast at the item list both see mode 10 for all following courses.
            if (context.bondMode == 1) {
                context.layoutMode = 10;
            }

            switch (context.layoutMode) {
                case 3:
                    tb = new WilderVerband(context.browser, context.brickHeight, wood);
                    // roundFlipping is (courseIndex / 2) % 2 == 0, which is true for courses 0, 1,
                    // 4, 5 and so on. The half start therefore alternates every two pieces. For
                    // example, course 2 gives 1 % 2 = 1, so no half start.
                    if (roundFlipping) {
                        ((WilderVerband)tb).setHalfStart();
                    }
                    ((WilderVerband)tb).setAlternating(context.alternating);
                    break;

                case 10:
                    tb = new EnglishBondPattern(context.browser, wood);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // Modes 4 to 7 map to pattern indices 0 to 3 of IndexedTile. For example, mode
                    // 6 gives index 2.
                    tb = createPatternTile(context.layoutMode - 4, roundFlipping, wood);
                    break;
                default:
                    // Any other mode, including 0 to 2, 8 and 9, aborts the course.
                    log.severe("Boden.generateParkett: Unbekannte Verlegeart");
                    return null;
            }
        } else {
            tb = new PatternLayout(context.browser, context);
            InstallableItem item = td.getItem(0);
            // The item's depth, width, key, unit name, file paths, alignment flag (alignment 3)
            // and position are registered with the context before the generic layout runs.
            context.registerItem(item.getDepth(), item.getWidth(), item.getKey(), item.getUnitName(), item.getFilePaths(context.sourceFile), null, item.getAlignment() == 3, item.getPosition());
        }
        // configure course layout
        tb.setRegion(region);
        // The reference edge is edge number side of contour 0 of the piece, matching the index
        // stored in its Placement.
        tb.setRefEdge(0, side);
        tb.setGeometry(context.brickWidth, context.gapWidth, context.angle, context.barWidth, context.boundKind, context.boundWidth);
        tb.sketch = context.sketch;
        tb.hasCap = context.hasCap;
        tb.minRemainder = context.minRemainder;
        tb.roundFlag = true;
        tb.setNudge(context.nudgeEnabled, context.nudge);

        // Without a start point, the helper keeps its own start position.
        if (start != null)
            tb.setStart(start, false);
        // Remainders from the previous course replace the helper's own, so tiles cut off at one
        // piece can be used in the next.
        if (remainders != null)
            tb.remainders = remainders;

        // execute layout with progress tracking
        ProgressTracker pc = null;
        // Half of the progress range, 50 units, is shared among the courses, and course 0 also
        // takes the rounding leftover. With 3 courses, f = 16, and course 0 gets 16 + 50 - 48 =
        // 18, so the courses add up to 50.
        if (context.progressMonitor != null) {
            int f = 50 / totalCourses;
            if (courseIndex == 0)
                f += 50 - f * totalCourses;
            pc = new ProgressTracker(context.progressMonitor, f);
        }

        TransformNode2 result;
        // pc is null when no progress monitor is set. The layout then runs without progress
        // reports.
        result = tb.layout(pc);

        // After the final course the helper's remainders are cleared, so the remainders returned
        // for that course are whatever clearRemainders leaves.
        if (courseIndex == totalCourses - 1) {
            tb.clearRemainders();
        }

        // The per-course summary is filled from the helper even when a stop request follows. The
        // caller discards it in that case.
        summary.loadFrom(tb);

        // A stop request after layout returns before anything is appended to the context lists,
        // which keeps those lists aligned.
        if (!context.running) {
            return null;
        }
        context.patternRegions.addElement(tb.drawables);
        context.drawnItems.addElement(tb.drawnItems);

        // Item lists exist only for the English bond layout. Other modes append null so that the
        // list keeps one entry per course.
        Vector items = null;
        if (context.layoutMode == 10) {
            items = ((EnglishBondPattern)tb).getItems();
        }
        context.itemLists.addElement(items);

        return new PlacementResult2(result, tb.remainders);
    }

    /**
     * The pattern index chooses the tile shape. A half start shifts the first row, and the
     * alternating flag is copied from the context, as for the WilderVerband branch.
     */
    private BarLayout createPatternTile(int parquetPatternIndex, boolean halfStart, InstallableItem item) {
        IndexedTile tb;
        tb = new IndexedTile(parquetPatternIndex, context.tileSpacing, context.browser, item);
        if (halfStart) {
            tb.setHalfStart();
        }
        tb.setAlternating(context.alternating);
        return tb;
    }

    /**
     * Plain corner joints: matches each inner corner to an outer point along its bisector
     * and builds one piece per inner side.
     */
    private boolean generateOutline(GroupNode2 transformResult, PolygonRegion outer, PolygonRegion inner) {
        // INPUT: outer -- outer boundary polygon, inner -- inner polygon
        // OUTPUT: boolean success; populates context.placements
        double[][][] drawArray = outer.toArrays();
        // Only the first contour of the outer region is used. Holes in either region are ignored
        // by this construction.
        int outerPointCount = (drawArray[0]).length;

        double[][][] innerDrawArray = inner.toArrays();
        int innerPointCount = (innerDrawArray[0]).length;

        // Tolerance for matching outer vertices: an outer vertex must lie within perimeter / 500
        // of the corner's bisector segment. For example, an inner perimeter of 20000 allows 40.
        double perimeter = ParquetModel.perimeter(innerDrawArray[0]);

        double maxSide = perimeter / 500.0;

        // A growable copy of the outer ring, so that projected points can be inserted. It holds
        // the same coordinate arrays, not copies of them.
        Vector outerPoints = new Vector();
        int a;
        for (a = 0; a < outerPointCount; a++)
            outerPoints.addElement((drawArray[0])[a]);

        // for each inner point, find nearest outer vertex along the corner bisector
        // (-1: none found, -2: blocked by the inner polygon itself)
        int[] points = new int[innerPointCount];
        // Counts corners still at -1 after the first pass. Each of them is expected to add one
        // outer point in the second pass, so this sizes the extended outer array.
        int concavePointCount = 0;
        for (a = 0; a < innerPointCount; a++) {
            points[a] = -1;

            // a0 and a1 are the previous and next inner vertices, wrapping around, so the first
            // and last corners also get both neighbours.
            int a0 = (a - 1 + innerPointCount) % innerPointCount;
            int a1 = (a + 1) % innerPointCount;
            Vector2d edge0 = new Vector2d((innerDrawArray[0])[a][0] - (innerDrawArray[0])[a0][0], (innerDrawArray[0])[a][1] - (innerDrawArray[0])[a0][1]);
            Vector2d edge1 = new Vector2d((innerDrawArray[0])[a1][0] - (innerDrawArray[0])[a][0], (innerDrawArray[0])[a1][1] - (innerDrawArray[0])[a][1]);

            Vector2d edge0N = edge0.normalizeVector();
            Vector2d edge1N = edge1.normalizeVector();
            // The difference of the unit edge directions points to the outside of the turn. The
            // cross-product sign flips it so that the result lies on the same side of the walking
            // direction for left and right turns. For example, (0,0)->(1,0)->(1,1) gives the raw
            // difference (1,-1) and cross -1, so the bisector becomes (-1,1).
            double cross = edge1N.x * edge0N.y - edge1N.y * edge0N.x;
            double cross2 = (cross >= 0.0) ? 1.0D : -1.0D;
            Vector2d bisector = new Vector2d((edge0N.x - edge1N.x) * cross2, (edge0N.y - edge1N.y) * cross2);

            // The bisector is not normalised. Parameters along this segment are therefore measured
            // in bisector lengths, not in drawing units.
            LineSegment lineSegment4 = new LineSegment(new Vector2d((innerDrawArray[0])[a][0], (innerDrawArray[0])[a][1]), new Vector2d((innerDrawArray[0])[a][0] + bisector.x, (innerDrawArray[0])[a][1] + bisector.y));

            double minDistance = -1.0D;
            int minPointIndex = -1;
            boolean first = true;
            for (int i = 0; i < outerPointCount; i++) {
                Vector2d point = new Vector2d((drawArray[0])[i][0], (drawArray[0])[i][1]);
                // For each outer vertex, the code gets its distance from the bisector segment and
                // its parameter along it. It then finds the nearest crossings of the bisector with
                // the outer outline and with the inner outline.
                double distanceFromOuter = lineSegment4.distanceToSegment(point);
                double distanceFromPoint = lineSegment4.parameterOf(point);

                double smallestOuter = 100000.0D;
                for (int j = 0; j < outerPointCount; j++) {
                    Vector2d p2 = new Vector2d((drawArray[0])[j][0], (drawArray[0])[j][1]);
                    Vector2d p3 = new Vector2d((drawArray[0])[(j + 1) % outerPointCount][0], (drawArray[0])[(j + 1) % outerPointCount][1]);
                    LineSegment lineSegment5 = new LineSegment(p2, p3);
                    double mu = LineSegment.intersectionParam(lineSegment5, lineSegment4);
                    // The value -1 is treated as "no crossing". The smallest remaining parameter
                    // is the first outer edge that the bisector meets.
                    if (mu != -1.0D &&
                            smallestOuter > mu)
                        smallestOuter = mu;
                }
                double smallestInner = 100000.0D;
                for (int k = 0; k < innerPointCount; k++) {
                    Vector2d q2 = new Vector2d((innerDrawArray[0])[k][0], (innerDrawArray[0])[k][1]);
                    Vector2d q3 = new Vector2d((innerDrawArray[0])[(k + 1) % innerPointCount][0], (innerDrawArray[0])[(k + 1) % innerPointCount][1]);
                    LineSegment lineSegment5 = new LineSegment(q2, q3);
                    double mu = LineSegment.intersectionParam(lineSegment5, lineSegment4);
                    // Parameters at or below 0.001 are ignored, so that the corner's own two inner
                    // edges, which the bisector meets at its start, do not count.
                    if (mu != -1.0D &&
                            mu > 0.001D &&
                            smallestInner > mu)
                        smallestInner = mu;
                }
                // If the inner polygon is crossed before the outer one, the bisector cannot reach
                // the band from this corner. The corner is marked -2 and no later construction
                // step uses it as a piece boundary.
                if (smallestInner < smallestOuter) {
                    points[a] = -2;
                    break;
                }


                // A vertex qualifies when it is close to the bisector, not beyond the first outer
                // crossing (with 0.001 slack), and not beyond the first inner crossing. Among
                // vertices with a non-negative parameter, the one nearest the corner wins.
                if (distanceFromOuter < maxSide && distanceFromOuter != -1.0D && smallestOuter + 0.001D >= distanceFromPoint && smallestInner >= distanceFromPoint)
                    if (first) {
                        if (distanceFromPoint >= 0.0D) {
                            minDistance = distanceFromPoint;
                            minPointIndex = i;
                            first = false;
                            points[a] = minPointIndex;
                        }
                    } else if (distanceFromPoint >= 0.0D && distanceFromPoint < minDistance) {
                        minDistance = distanceFromPoint;
                        minPointIndex = i;
                        points[a] = minPointIndex;
                    }
            }
            // Corners left at -1 have no outer vertex near their bisector. The next pass creates
            // one by projection.
            if (points[a] == -1) {
                concavePointCount++;
            }
        }

        // corners without a matching outer point get one projected onto the outer outline
        for (a = 0; a < innerPointCount; a++) {
            if (points[a] == -1) {
                int prevIndex = (a - 1 + innerPointCount) % innerPointCount;
                int nextIndex = (a + 1) % innerPointCount;
                Vector2d edge0 = new Vector2d((innerDrawArray[0])[a][0] - (innerDrawArray[0])[prevIndex][0], (innerDrawArray[0])[a][1] - (innerDrawArray[0])[prevIndex][1]);
                Vector2d edge1 = new Vector2d((innerDrawArray[0])[nextIndex][0] - (innerDrawArray[0])[a][0], (innerDrawArray[0])[nextIndex][1] - (innerDrawArray[0])[a][1]);
                Vector2d edge0N = edge0.normalizeVector();
                Vector2d edge1N = edge1.normalizeVector();
                double cross = edge1N.x * edge0N.y - edge1N.y * edge0N.x;
                double direction = (cross >= 0.0D) ? 1.0D : -1.0D;
                Vector2d direction2 = new Vector2d((edge0N.x - edge1N.x) * direction, (edge0N.y - edge1N.y) * direction);
                LineSegment lineSegment4 = new LineSegment(new Vector2d((innerDrawArray[0])[a][0], (innerDrawArray[0])[a][1]), new Vector2d((innerDrawArray[0])[a][0] + direction2.x, (innerDrawArray[0])[a][1] + direction2.y));

                int newLine = -1;
                int outerPointsSize2 = outerPoints.size();
                double minDistance = -1.0D;
                int minLine = -1;
                boolean first = true;
                for (int k = 0; k < outerPointsSize2; k++) {
                    double[] q0 = (double[])outerPoints.elementAt(k);
                    double[] q1 = (double[])outerPoints.elementAt((k + 1) % outerPointsSize2);
                    Vector2d q0p = new Vector2d(q0[0], q0[1]);
                    Vector2d q1p = new Vector2d(q1[0], q1[1]);
                    LineSegment q = new LineSegment(q0p, q1p);
                    // Among the crossings with y in [0,1] and x not negative, the one with the
                    // smallest x is kept, giving the first outer edge hit by the bisector ray. An
                    // outer edge that the ray never reaches leaves minLine at -1.
                    Vector2d i = LineSegment.solveIntersection(q, lineSegment4);
                    if (first) {
                        if (i != null && i.y >= 0.0D && i.y <= 1.0D && i.x >= 0.0D) {
                            minDistance = i.x;
                            minLine = k;
                            first = false;
                        }
                    } else if (i != null && i.y >= 0.0D && i.y <= 1.0D && i.x >= 0.0D &&
                            i.x < minDistance) {
                        minDistance = i.x;
                        minLine = k;
                    }
                }

                if (minLine >= 0) {
                    double[] q0 = (double[])outerPoints.elementAt(minLine);
                    double[] q1 = (double[])outerPoints.elementAt((minLine + 1) % outerPointsSize2);
                    Vector2d q0p = new Vector2d(q0[0], q0[1]);
                    Vector2d q1p = new Vector2d(q1[0], q1[1]);

                    LineSegment outerLine = new LineSegment(q0p, q1p);
                    Vector2d newPoint;
                    if ((newPoint = LineSegment.intersectRay(outerLine, lineSegment4)) == null) {
                        log.severe("newPoint ist null.");
                    } else {
                        // The new point goes right after the edge's start vertex, between that
                        // vertex and the next one.
                        newLine = minLine + 1;
                        double[] newPoint2 = { newPoint.x, newPoint.y };
                        outerPoints.insertElementAt(newPoint2, newLine);
                    }
                }

                // Every stored index at or beyond the insertion slot moves up by one, so each
                // corner still refers to the same outer vertex. For example, inserting at 3 turns
                // a stored 5 into 6 and leaves 2 alone.
                for (int k = 0; newLine >= 0 && k < (points).length; k++) {
                    if (points[k] >= newLine) {
                        points[k] = points[k] + 1;
                    }
                }
                // newLine is -1 when no edge was hit or the ray intersection failed, so the corner
                // then stays unmatched.
                points[a] = newLine;
            }
        }
        // The extended outer ring is copied into a plain array so that it can be indexed with
        // wrap-around while building pieces.
        double[][][] newOuterPointsArray = new double[1][outerPointCount + concavePointCount][2];
        if (FriesGenerator.log.isLoggable(Level.FINE)) {
            FriesGenerator.log.fine("newOuterPoints size: " + outerPoints.size());
        }
        for (a = 0; a < outerPointCount + concavePointCount; a++) {
            newOuterPointsArray[0][a] = (double[])outerPoints.elementAt(a);
        }
        // build one piece between each pair of usable inner corners
        a = 0;
        // c counts inner corners consumed. Each outer loop pass takes the next usable corner as
        // start and the following usable corner as end, skipping -2 corners, so there is one piece
        // per pair of consecutive usable corners.
        int c = 0;
        while (c < innerPointCount) {
            while (points[a] == -2) {
                a = (a + 1) % innerPointCount;
                c++;
            }

            int start = a;
            c++;

            a = (a + 1) % innerPointCount;

            while (points[a] == -2) {
                a = (a + 1) % innerPointCount;
                c++;
            }

            int end = a;

            // Count of inner vertices from start to end inclusive, wrapping. For example, with 4
            // corners, start 3 and end 0 give 0 - 3 + 1 = -2, which becomes 2 (vertices 3 and 0).
            int lineCount = a - start + 1;
            if (lineCount < 0)
                lineCount += innerPointCount;

            int start2 = points[start];
            int end2 = points[end];
            // The same wrap-around count on the extended outer ring, from the start corner's outer
            // point to the end corner's outer point.
            int lineCount2 = end2 - start2 + 1;
            if (lineCount2 < 0)
                lineCount2 += outerPoints.size();

            double[][][] newPolygon = new double[1][lineCount + lineCount2][2];

            // The ring is the inner vertices walked backwards from end to start, followed by the
            // outer points walked forwards from start2 to end2. Closing the ring joins the last
            // outer point back to the end corner.
            int j = end;
            int i = 0;
            while (i < lineCount) {
                newPolygon[0][i] = innerDrawArray[0][j];
                j--;
                j = (j + innerDrawArray[0].length) % innerDrawArray[0].length;
                i++;
            }
            int k = start2;
            while (i < lineCount + lineCount2) {
                newPolygon[0][i] = newOuterPointsArray[0][k];
                k++;
                k %= newOuterPointsArray[0].length;
                i++;
            }
            PolygonRegion newRegion;
            if ((newRegion = PolygonRegion.fromPolygons(newPolygon)) != null) {
                // The simplified region becomes the piece. The midpoint below is still taken from
                // the unsimplified ring.
                PolygonRegion s2 = ParquetModel.simplify(newRegion);

                // The start point is the middle of the first ring edge, the inner edge leaving the
                // end corner backwards, computed in float precision.
                Vector2d rct0 = new Vector2d((float)(newPolygon[0][0][0] + newPolygon[0][1][0]) / 2.0F, (float)(newPolygon[0][0][1] + newPolygon[0][1][1]) / 2.0F);

                // In English bond mode the start moves along that edge by half a brick offset. The
                // other constructions shift by the full offset.
                if (context.bondMode == 1) {
                    Vector2d v = new Vector2d(newPolygon[0][1][0] - newPolygon[0][0][0], newPolygon[0][1][1] - newPolygon[0][0][1]);
                    Vector2d vn = v.normalizeVector();
                    double halfOffset = EnglishBondPattern.brickOffset(context.brickWidth) / 2.0;

                    Vector2d point = new Vector2d(vn.x * halfOffset, vn.y * halfOffset);
                    rct0 = new Vector2d(rct0.x + point.x, rct0.y + point.y);
                }

                context.placements.addElement(new Placement(s2, 0, rct0));
            }
        }
        // All pieces are checked against the inner region and laid in one go. An empty placement
        // list passes the checks and lays nothing.
        return checkPolygons(transformResult, inner);
    }

    /** Braided corner joints: only possible with right angles. */
    private boolean generateBraided(GroupNode2 transformResult, PolygonRegion outer, PolygonRegion inner) {
        double[][][] outerArray = outer.toArrays();
        double[][][] innerArray = inner.toArrays();
        // One staircase step per gapWidth of outer perimeter, truncated. For example, a perimeter
        // of 100 with gapWidth 10 gives 10 steps and 22 profile points.
        int stepCount = (int) (ParquetModel.perimeter(outerArray[0]) / context.gapWidth);
        int profileLength = stepCount * 2 + 2;
        // staircase profile that is rotated and moved onto each inner corner
        double[][] profile = new double[profileLength][2];
        // The points alternate (-k*g, -k*g) and (-(k+1)*g, -k*g). With g = 10 they are (0,0),
        // (-10,0), (-10,-10), (-20,-10) and so on, a staircase running diagonally away from the
        // origin.
        for (int k = 0; k < profileLength / 2; k++) {
            profile[k * 2][0] = -k * context.gapWidth;
            profile[k * 2][1] = -k * context.gapWidth;
            profile[k * 2 + 1][0] = -(k + 1) * context.gapWidth;
            profile[k * 2 + 1][1] = -k * context.gapWidth;
        }
        int innerCount = innerArray[0].length;
        int outerCount = outerArray[0].length;
        double[] angles = new double[innerCount];
        boolean[] turns = new boolean[innerCount];
        // Fills one rotation and one turn flag per inner corner. On failure, part of these arrays
        // may be unfilled, but they are not used then.
        if (!checkRightAngles(innerArray[0], angles, turns)) {
            log.info("Geflochtene Eckverbindung ist nur bei rechten Winkeln m\u00f6glich!");
            context.errorCode = 8;
            return false;
        }
        for (int corner = 0; corner < innerCount; corner++) {
            // profile at the start corner, up to its first hit with the outer outline
            double[][] startPoints = new double[profileLength][2];
            // Each piece runs from inner corner corner to corner + 1. Its two sides are staircases
            // rotated onto those corners and cut at the first crossing with the outer outline.
            int startCount = 0;
            // A positive turn starts the staircase at its origin and rotates it with the previous
            // corner's angle. Otherwise the staircase starts one point later and uses this
            // corner's own angle.
            int firstStep = turns[corner] ? 0 : 1;
            int lastStep = profileLength - 1;
            int startEdge = -1;
            for (int k = firstStep; k < lastStep; k++) {
                Vector2d p0 = new Vector2d(profile[k][0], profile[k][1]);
                Vector2d p1 = new Vector2d(profile[k + 1][0], profile[k + 1][1]);
                AffineTransform2D rotation = new AffineTransform2D();
                if (turns[corner]) {
                    rotation.setToRotation(angles[(corner - 1 + innerCount) % innerCount]);
                } else {
                    rotation.setToRotation(angles[corner]);
                }
                // Rotate about the origin first, then move onto the corner. Reversing these steps
                // would rotate the staircase about the drawing origin instead of the corner.
                rotation.transform(p0, p0);
                rotation.transform(p1, p1);
                p0.x += innerArray[0][corner][0];
                p0.y += innerArray[0][corner][1];
                p1.x += innerArray[0][corner][0];
                p1.y += innerArray[0][corner][1];
                // Shifting the index by one when starting at profile point 1 keeps startPoints
                // filled from slot 0 in both cases.
                int index = turns[corner] ? k : k - 1;
                startPoints[index][0] = p0.x;
                startPoints[index][1] = p0.y;
                startCount++;
                LineSegment step = new LineSegment(p0, p1);
                boolean hit = false;
                for (int e = 0; e < outerCount; e++) {
                    Vector2d e0 = new Vector2d(outerArray[0][e][0], outerArray[0][e][1]);
                    Vector2d e1 = new Vector2d(outerArray[0][(e + 1) % outerCount][0], outerArray[0][(e + 1) % outerCount][1]);
                    Vector2d cut;
                    // The walk stops at the first staircase segment that crosses any outer edge.
                    // The crossing becomes the last start point, and that edge index is kept for
                    // joining the outer outline. With no crossing, startEdge stays -1.
                    if ((cut = LineSegment.intersectSegments(new LineSegment(e0, e1), step)) != null) {
                        index++;
                        startPoints[index][0] = cut.x;
                        startPoints[index][1] = cut.y;
                        startEdge = e;
                        startCount++;
                        hit = true;
                        break;
                    }
                }
                if (hit) {
                    break;
                }
            }
            // profile at the end corner, up to its first hit with the outer outline
            double[][] endPoints = new double[profileLength][2];
            // The end staircase always starts at profile point 0, which lands exactly on corner +
            // 1.
            int endEdge = -1;
            int endCount = 0;
            for (int k = 0; k < profileLength - 1; k++) {
                Vector2d p0 = new Vector2d(profile[k][0], profile[k][1]);
                Vector2d p1 = new Vector2d(profile[k + 1][0], profile[k + 1][1]);
                AffineTransform2D rotation;
                (rotation = new AffineTransform2D()).setToRotation(angles[corner]);
                // The end side uses this corner's angle when the next corner turns positively, and
                // the next corner's angle otherwise. The staircases of neighbouring pieces
                // therefore mirror the choice made at the start side.
                if (turns[(corner + 1) % innerCount]) {
                    rotation.setToRotation(angles[corner]);
                } else {
                    rotation.setToRotation(angles[(corner + 1) % innerCount]);
                }
                rotation.transform(p0, p0);
                rotation.transform(p1, p1);
                // The end staircase is moved onto the next corner, wrapping from the last corner
                // back to corner 0.
                p0.x += innerArray[0][(corner + 1) % innerCount][0];
                p0.y += innerArray[0][(corner + 1) % innerCount][1];
                p1.x += innerArray[0][(corner + 1) % innerCount][0];
                p1.y += innerArray[0][(corner + 1) % innerCount][1];
                int index = k;
                endPoints[index][0] = p0.x;
                endPoints[index][1] = p0.y;
                endCount++;
                LineSegment step = new LineSegment(p0, p1);
                boolean hit = false;
                for (int e = 0; e < outerCount; e++) {
                    Vector2d e0 = new Vector2d(outerArray[0][e][0], outerArray[0][e][1]);
                    Vector2d e1 = new Vector2d(outerArray[0][(e + 1) % outerCount][0], outerArray[0][(e + 1) % outerCount][1]);
                    Vector2d cut;
                    if ((cut = LineSegment.intersectSegments(new LineSegment(e0, e1), step)) != null) {
                        index++;
                        endPoints[index][0] = cut.x;
                        endPoints[index][1] = cut.y;
                        endEdge = e;
                        endCount++;
                        hit = true;
                        break;
                    }
                }
                if (hit) {
                    break;
                }
            }
            // This counts the outer vertices strictly after startEdge up to and including endEdge.
            // For example, with 8 outer vertices, startEdge 6 and endEdge 1 give -5 + 8 = 3, which
            // is vertices 7, 0 and 1.
            int edgeSpan;
            if ((edgeSpan = endEdge - startEdge) < 0) {
                edgeSpan += outerCount;
            }
            // The piece ring is the start staircase forwards, then the outer vertices between the
            // two hit edges, then the end staircase backwards, so it ends on the next inner
            // corner.
            int total = startCount + endCount + edgeSpan;
            double[][] piece = new double[total][2];
            for (int k = 0; k < startCount; k++) {
                piece[k] = startPoints[k];
            }
            int pos = startCount;
            for (int k = 0; k < edgeSpan; k++) {
                piece[pos] = outerArray[0][(startEdge + 1 + k) % outerCount];
                pos++;
            }
            for (int k = endCount - 1; k >= 0; k--) {
                piece[pos] = endPoints[k];
                pos++;
            }
            if (log.isLoggable(Level.FINE)) {
                log.fine("\n\n****************************************");
                log.fine("********* generate Randfries " + corner + " *********");
                log.fine("****************************************\n");
            }
            PolygonRegion region;
            if ((region = PolygonRegion.fromPolygon(piece)) != null) {
                PolygonRegion simplified = ParquetModel.simplify(region);
                // The reference edge is the last edge of the simplified ring, the one closing back
                // to its first point.
                int lastIndex = simplified.toArrays()[0].length - 1;
                // The lay start is the first start-staircase point: the corner itself for a
                // positive turn, or one step along the profile otherwise.
                Vector2d position = new Vector2d(piece[0][0], piece[0][1]);
                if (context.bondMode == 1) {
                    // The direction runs from the last ring point, the next corner, towards the
                    // first point. The start moves along it by a full brick offset.
                    Vector2d direction = new Vector2d(piece[0][0] - piece[total - 1][0], piece[0][1] - piece[total - 1][1]).normalizeVector();
                    double offset = EnglishBondPattern.brickOffset(context.brickWidth);
                    Vector2d shift = new Vector2d(direction.x * offset, direction.y * offset);
                    position = new Vector2d(position.x + shift.x, position.y + shift.y);
                }
                context.placements.addElement(new Placement(simplified, lastIndex, position));
            }
        }
        // Validation and laying are the same as for plain joints, so overlapping staircase pieces
        // fail with code 512 and generate does not retry.
        return checkPolygons(transformResult, inner);
    }

    /**
     * Both bounds are exclusive, so a difference exactly equal to the tolerance does not count as
     * near.
     */
    private static boolean isNear(double value, double other, double tolerance) {
        return other > value - tolerance && other < value + tolerance;
    }

    /**
     * Checks a square box around (x, y), not a circle, with exclusive bounds on both axes.
     */
    private static boolean isNearPoint(double x, double y, double otherX, double otherY, double tolerance) {
        return otherX > x - tolerance && otherX < x + tolerance && otherY > y - tolerance && otherY < y + tolerance;
    }

    /**
     * Point arrays are read as [x, y]. Any further entries, such as the third coordinate of
     * inserted points, are ignored.
     */
    private boolean pointsNear(double[] point, double[] other, double tolerance) {
        return isNearPoint(point[0], point[1], other[0], other[1], tolerance);
    }

    /**
     * Distance from the segment (from, to) to the nearest polygon edge that is parallel to the
     * given axis and overlaps the segment, limited to the given start value.
     */
    private double distanceToParallelEdge(double limit, double[] from, double[] to, boolean vertical, double[][] polygon,
            double tolerance) {
        // For vertical segments, polygon edges with nearly equal x are compared and their y ranges
        // tested for overlap. For horizontal segments the roles of x and y swap.
        int length = polygon.length;
        int axis = vertical ? 0 : 1;
        int other = vertical ? 1 : 0;
        // Starting from limit means the result never exceeds it. When no parallel edge overlaps
        // the segment, limit itself is returned.
        double best = limit;
        for (int k = 0; k < length; k++) {
            int next = (k + 1) % length;
            if (isNear(polygon[k][axis], polygon[next][axis], tolerance)) {
                double edgeMax;
                double edgeMin;
                if (polygon[k][other] > polygon[next][other]) {
                    edgeMax = polygon[k][other];
                    edgeMin = polygon[next][other];
                } else {
                    edgeMax = polygon[next][other];
                    edgeMin = polygon[k][other];
                }
                double segmentMax;
                double segmentMin;
                if (from[other] > to[other]) {
                    segmentMax = from[other];
                    segmentMin = to[other];
                } else {
                    segmentMax = to[other];
                    segmentMin = from[other];
                }
                // Ranges that only touch at an end still count as overlapping.
                if (!(edgeMax < segmentMin) && !(edgeMin > segmentMax)) {
                    double distance;
                    // The gap is measured from the segment's from point along the chosen axis. For
                    // example, a segment at x = 100 spanning y 0..50 and a polygon edge at x = 120
                    // spanning y 20..80 give 20.
                    if ((distance = from[axis] - polygon[k][axis]) < 0.0) {
                        distance = -distance;
                    }
                    if (distance < best) {
                        best = distance;
                    }
                }
            }
        }
        return best;
    }

    /** Corner offset towards the polygon for a positive orientation. */
    private void cornerOffsetPositive(double[] previous, double[] corner, double[] next, double[] result, double tolerance,
            double[][] polygon, double width, double height) {
        // A vertical incoming edge shifts the corner in x by the distance to the nearest vertical
        // edge of polygon. The shift goes to the left of the walking direction: moving towards
        // larger y gives a smaller x.
        if (isNear(previous[0], corner[0], tolerance)) {
            double offset = distanceToParallelEdge(width, previous, corner, true, polygon, tolerance);
            result[0] = corner[1] > previous[1] ? corner[0] - offset : corner[0] + offset;
            // If the outgoing edge is also vertical (a straight corner), only x is moved and y
            // stays on the corner.
            if (isNear(corner[0], next[0], tolerance)) {
                result[1] = corner[1];
                return;
            }
            double offset2 = distanceToParallelEdge(height, corner, next, false, polygon, tolerance);
            result[1] = next[0] > corner[0] ? corner[1] + offset2 : corner[1] - offset2;
            return;
        }
        // A horizontal incoming edge shifts y instead, again to the left of the walking direction:
        // moving towards larger x gives a larger y. x is moved only if the outgoing edge is
        // vertical.
        double offset = distanceToParallelEdge(height, previous, corner, false, polygon, tolerance);
        result[1] = corner[0] > previous[0] ? corner[1] + offset : corner[1] - offset;
        if (isNear(corner[0], next[0], tolerance)) {
            double offset2 = distanceToParallelEdge(width, corner, next, true, polygon, tolerance);
            result[0] = next[1] > corner[1] ? corner[0] - offset2 : corner[0] + offset2;
            return;
        }
        result[0] = corner[0];
    }

    /** Corner offset towards the polygon for a negative orientation. */
    private void cornerOffsetNegative(double[] previous, double[] corner, double[] next, double[] result, double tolerance,
            double[][] polygon, double width, double height) {
        // Mirror of the positive variant: each shift goes to the right of the walking direction.
        // Together with the orientation test in markMatchedCorners, both variants move the corner
        // away from the polygon's interior.
        if (isNear(previous[0], corner[0], tolerance)) {
            double offset = distanceToParallelEdge(width, previous, corner, true, polygon, tolerance);
            result[0] = corner[1] > previous[1] ? corner[0] + offset : corner[0] - offset;
            if (isNear(corner[0], next[0], tolerance)) {
                result[1] = corner[1];
                return;
            }
            double offset2 = distanceToParallelEdge(height, corner, next, false, polygon, tolerance);
            result[1] = next[0] > corner[0] ? corner[1] - offset2 : corner[1] + offset2;
            return;
        }
        double offset = distanceToParallelEdge(height, previous, corner, false, polygon, tolerance);
        result[1] = corner[0] > previous[0] ? corner[1] - offset : corner[1] + offset;
        if (isNear(corner[0], next[0], tolerance)) {
            double offset2 = distanceToParallelEdge(width, corner, next, true, polygon, tolerance);
            result[0] = next[1] > corner[1] ? corner[0] + offset2 : corner[0] - offset2;
            return;
        }
        result[0] = corner[0];
    }

    /** Marks the points of the second polygon that match an offset corner of the first one. */
    private boolean[] markMatchedCorners(double[][] polygon, double[][] points, double[] size, double tolerance) {
        // Null input gives null, and every point starts unmatched. Each polygon corner can mark at
        // most one point, the first one within tolerance.
        if (polygon != null && points != null) {
            int length = points.length;
            int polygonLength = polygon.length;
            boolean[] matched = new boolean[length];
            double[] offsetCorner = new double[2];
            double orientation = 0.0;
            for (int k = 0; k < polygonLength; k++) {
                int next = (k + 1) % polygonLength;
                // This sum is the shoelace sum with its sign reversed. A positive value means
                // clockwise order when y points up, which selects the left-shifting variant.
                orientation += polygon[next][0] * polygon[k][1] - polygon[k][0] * polygon[next][1];
            }
            boolean positive = orientation > 0.0;
            // The corner handled in each step is polygon[next], with polygon[k] and
            // polygon[afterNext] as its neighbours. Shifts along x and y are capped by size[0] and
            // size[1].
            for (int k = 0; k < polygonLength; k++) {
                int next = (k + 1) % polygonLength;
                int afterNext = (k + 2) % polygonLength;
                if (positive) {
                    cornerOffsetPositive(polygon[k], polygon[next], polygon[afterNext], offsetCorner, tolerance, points, size[0], size[1]);
                } else {
                    cornerOffsetNegative(polygon[k], polygon[next], polygon[afterNext], offsetCorner, tolerance, points, size[0], size[1]);
                }
                for (int m = 0; m < length; m++) {
                    if (pointsNear(offsetCorner, points[m], tolerance)) {
                        matched[m] = true;
                        break;
                    }
                }
            }
            return matched;
        }
        return null;
    }

    /** Width and height of the bounding box of the points. */
    private static double[] boundingSize(double[][] points) {
        int length;
        // An empty point list gives a size of 0 by 0.
        if ((length = points.length) == 0) {
            return new double[2];
        }
        double minX = points[0][0];
        double maxX = points[0][0];
        double minY = points[0][1];
        double maxY = points[0][1];
        // else-if is enough here: min and max both start at point 0, so one coordinate cannot be
        // below the minimum and above the maximum at the same time.
        for (int k = 0; k < length; k++) {
            if (points[k][0] < minX) {
                minX = points[k][0];
            } else if (points[k][0] > maxX) {
                maxX = points[k][0];
            }
            if (points[k][1] < minY) {
                minY = points[k][1];
            } else if (points[k][1] > maxY) {
                maxY = points[k][1];
            }
        }
        return new double[]{maxX - minX, maxY - minY};
    }

    /** Butt corner joints: only possible with right angles. */
    private boolean generateBlunt(GroupNode2 transformResult, PolygonRegion outer, PolygonRegion inner) {
        double[][][] outerArray = outer.toArrays();
        int outerCount = outerArray[0].length;
        double[][][] innerArray = inner.toArrays();
        int innerCount = innerArray[0].length;
        // The outer bounding box caps how far an inner corner may be shifted when looking for its
        // matching outer corner.
        double[] outerSize = boundingSize(outerArray[0]);
        // Marks outer corners that sit where an inner corner lands when pushed out to the nearest
        // parallel outer edges. Only these outer corners are projected inward later.
        boolean[] matched = markMatchedCorners(innerArray[0], outerArray[0], outerSize, 0.001);
        double[] innerAngles = new double[innerCount];
        boolean[] innerTurns = new boolean[innerCount];
        boolean innerRight = checkRightAngles(innerArray[0], innerAngles, innerTurns);
        Vector outerPoints = new Vector();
        int[] innerToOuter = new int[innerCount];
        double[][][] newOuter = new double[1][][];
        int[] outerShift = new int[outerCount];
        // First pass: each positively turning inner corner is projected along its incoming edge
        // onto the outer outline, and the point is inserted there. innerToOuter gets the extended
        // outer index or -1, and outerShift maps each original outer index to its new position.
        newOuter[0] = insertProjectedPoints(outerPoints, null, innerArray[0], outerArray[0], innerTurns, null, innerToOuter, true, outerShift);
        // For each extended outer index, this gives its original outer index, or -1 for an
        // inserted point.
        int[] outerOrigin = invertIndex(outerShift, newOuter[0].length);
        double[] outerAngles = new double[outerCount];
        boolean[] outerTurns = new boolean[outerCount];
        boolean outerRight = checkRightAngles(outerArray[0], outerAngles, outerTurns);
        Vector innerPoints = new Vector();
        int[] outerToInner = new int[outerCount];
        double[][][] newInner = new double[1][][];
        int[] innerShift = new int[innerCount];
        // Second pass: matched outer corners that do not turn positively are projected along their
        // incoming edge onto the inner outline. A point is inserted only when the hit edge starts
        // at an original inner corner that also does not turn positively.
        newInner[0] = insertProjectedPoints(innerPoints, matched, outerArray[0], innerArray[0], outerTurns, innerTurns, outerToInner, false, innerShift);
        // links between the extended inner and outer outlines (-1: none, -2: inserted point)
        int[] innerLinks = composeIndex(innerToOuter, invertIndex(innerShift, newInner[0].length));
        // For each extended outer index, this holds the linked extended inner index, -1 for no
        // link, or -2 for a point inserted in the first pass.
        int[] outerLinks = composeIndex(outerToInner, outerOrigin);
        // Both outlines must consist only of right or straight corners. Otherwise the pieces are
        // not built and code 16 is set.
        if (innerRight && outerRight) {
            int newInnerCount = newInner[0].length;
            int newOuterCount = newOuter[0].length;
            int current = 0;
            int guard = 0;
            int max = Math.max(newInnerCount, newOuterCount);
            // current walks the extended inner ring from piece to piece. guard caps the number of
            // loop passes at the larger ring size, so a broken chain of links cannot loop forever.
            while (current < newInnerCount && guard < max) {
                guard++;
                Vector piece = new Vector();
                // Inner points without any outer link start no piece and are skipped.
                if (innerLinks[current] == -1) {
                    current++;
                    continue;
                }
                int outerIndex;
                if (innerLinks[current] >= 0) {
                    piece.addElement(newInner[0][current]);
                    outerIndex = innerLinks[current];
                    piece.addElement(newOuter[0][outerIndex]);
                } else {
                    // An inserted inner point (-2) has no forward link. Its outer partner is the
                    // outer corner whose link points back to it, and without one the piece
                    // building stops.
                    if ((outerIndex = indexOf(current, outerLinks)) == -1) {
                        if (log.isLoggable(Level.FINE)) {
                            log.fine("Fehlender zugeh\u00f6riger Aussenpunkt");
                        }
                        break;
                    }
                    piece.addElement(newInner[0][current]);
                    piece.addElement(newOuter[0][outerIndex]);
                }
                // Walk forward on the outer ring, collecting unlinked and inserted points, until
                // reaching a point that is not plain unlinked. An inserted point (-2) is collected
                // and ends the walk, and an inward-linked point ends it without being collected.
                do {
                    outerIndex = (outerIndex + 1) % newOuterCount;
                    if (outerLinks[outerIndex] < 0) {
                        piece.addElement(newOuter[0][outerIndex]);
                    }
                } while (outerLinks[outerIndex] == -1);
                int next;
                // An inward link closes the piece through that inner point and the inner point
                // before it. next starts the following piece at the linked inner point.
                if (outerLinks[outerIndex] >= 0) {
                    int innerIndex = outerLinks[outerIndex];
                    piece.addElement(newInner[0][innerIndex]);
                    int previous = (innerIndex - 1 + newInnerCount) % newInnerCount;
                    piece.addElement(newInner[0][previous]);
                    next = innerIndex;
                } else {
                    // For an inserted outer point, the next piece starts at the inner point whose
                    // forward link reaches it. If none exists, next is -1.
                    next = indexOf(outerIndex, innerLinks);
                }
                int size = piece.size();
                double[][][] polygon = new double[1][size][2];
                for (int k = 0; k < size; k++) {
                    polygon[0][k] = (double[]) piece.elementAt(k);
                }
                PolygonRegion region;
                if ((region = PolygonRegion.fromPolygons(polygon)) != null) {
                    PolygonRegion simplified = ParquetModel.simplify(region);
                    // The reference edge is the last edge of the unsimplified ring, unlike the
                    // braided construction, which indexes the simplified ring.
                    int lastIndex = polygon[0].length - 1;
                    Vector2d position = new Vector2d(polygon[0][0][0], polygon[0][0][1]);
                    // The start is moved by a full brick offset along the direction from the last
                    // ring point to the first, as in the braided construction.
                    if (context.bondMode == 1) {
                        int last = polygon[0].length - 1;
                        Vector2d direction = new Vector2d(polygon[0][0][0] - polygon[0][last][0], polygon[0][0][1] - polygon[0][last][1])
                                .normalizeVector();
                        double offset = EnglishBondPattern.brickOffset(context.brickWidth);
                        Vector2d shift = new Vector2d(direction.x * offset, direction.y * offset);
                        position = new Vector2d(position.x + shift.x, position.y + shift.y);
                    }
                    context.placements.addElement(new Placement(simplified, lastIndex, position));
                }
                int previousCurrent = current;
                current = next;
                // Once the walk has moved past index 0 and jumps back below 2, it has wrapped
                // around the inner ring and all pieces are built. A next of -1 also ends the loop
                // here.
                if (previousCurrent > 0 && current < 2) {
                    break;
                }
            }
            return checkPolygons(transformResult, inner);
        }
        log.info("Stumpfe Eckverbindung ist nur bei rechten Winkeln m\u00f6glich!");
        context.errorCode = 16;
        return false;
    }

    /**
     * Copies the target polygon into the vector and inserts the projections of the selected
     * source corners onto it. Returns the extended target polygon.
     */
    private double[][] insertProjectedPoints(Vector target, boolean[] matched, double[][] source, double[][] targetPolygon,
            boolean[] turns, boolean[] targetTurns, int[] links, boolean outwardPass, int[] shift) {
        // In the outward pass, source is the inner ring and the target is the outer ring. In the
        // inward pass they swap, and only matched, non-positive source corners are used. matched
        // and targetTurns may be null in the outward pass because the short-circuit operators
        // never read them then.
        int sourceCount = source.length;
        int targetCount = targetPolygon.length;
        for (int k = 0; k < targetCount; k++) {
            // shift starts as the identity and is kept current with every insertion, so shift[k]
            // is always the present index of original target vertex k.
            shift[k] = k;
        }
        for (int k = 0; k < targetCount; k++) {
            target.addElement(targetPolygon[k]);
        }
        int inserted = 0;
        for (int k = 0; k < sourceCount; k++) {
            if (!outwardPass && !matched[k] || turns[k] != outwardPass) {
                links[k] = -1;
            } else {
                int previous = (k - 1 + sourceCount) % sourceCount;
                // The projection ray runs along the corner's incoming edge, from the previous
                // source vertex through the corner. The first target edge it meets at a
                // non-negative ray parameter gets the new point.
                LineSegment ray = new LineSegment(new Vector2d(source[previous][0], source[previous][1]), new Vector2d(source[k][0], source[k][1]));
                int newIndex = -1;
                int size = target.size();
                double minDistance = -1.0;
                int minLine = -1;
                boolean first = true;
                for (int e = 0; e < size; e++) {
                    double[] q0 = (double[]) target.elementAt(e);
                    double[] q1 = (double[]) target.elementAt((e + 1) % size);
                    Vector2d q0p = new Vector2d(q0[0], q0[1]);
                    Vector2d q1p = new Vector2d(q1[0], q1[1]);
                    Vector2d hit = LineSegment.solveIntersection(new LineSegment(q0p, q1p), ray);
                    if (first) {
                        if (hit != null && hit.y >= 0.0 && hit.y <= 1.0 && hit.x >= 0.0) {
                            minDistance = hit.x;
                            minLine = e;
                            first = false;
                        }
                    } else if (hit != null && hit.y >= 0.0 && hit.y <= 1.0 && hit.x >= 0.0 && hit.x < minDistance) {
                        minDistance = hit.x;
                        minLine = e;
                    }
                }
                if (minLine >= 0) {
                    double[] q0 = (double[]) target.elementAt(minLine);
                    double[] q1 = (double[]) target.elementAt((minLine + 1) % size);
                    Vector2d q0p = new Vector2d(q0[0], q0[1]);
                    Vector2d q1p = new Vector2d(q1[0], q1[1]);
                    Vector2d newPoint;
                    if ((newPoint = LineSegment.intersectRay(new LineSegment(q0p, q1p), ray)) == null) {
                        log.severe("newPoint ist null.");
                    } else {
                        // The origin map is rebuilt from shift before each check. The hit edge
                        // must start at an original target vertex, because inserted vertices have
                        // origin -1.
                        int[] origin = invertIndex(shift, size);
                        // In the inward pass, a projection landing on an edge that starts at a
                        // positively turning inner corner is dropped, and links[k] ends as -1.
                        if (outwardPass || origin[minLine] >= 0 && !targetTurns[origin[minLine]]) {
                            newIndex = minLine + 1;
                            links[k] = minLine;
                            inserted++;
                            // Inserted points carry a third coordinate of 0.0. The result array
                            // keeps these same arrays, so its rows can have three entries.
                            target.insertElementAt(new double[]{newPoint.x, newPoint.y, 0.0}, newIndex);
                        }
                    }
                }
                // Every stored link and shift at or beyond the new slot moves up by one, so that
                // earlier links still name the same vertices after the insertion.
                if (newIndex >= 0) {
                    for (int m = 0; m < sourceCount; m++) {
                        if (links[m] >= newIndex) {
                            links[m]++;
                        }
                    }
                    for (int m = 0; m < targetCount; m++) {
                        if (shift[m] >= newIndex) {
                            shift[m]++;
                        }
                    }
                }
                // This overwrites the temporary minLine value. The link is the inserted point's
                // own index, or -1 when nothing was inserted.
                links[k] = newIndex;
            }
        }
        // total equals the vector's final size, because inserted counts exactly the
        // insertElementAt calls.
        int total = targetCount + inserted;
        double[][] result = new double[total][2];
        for (int k = 0; k < total; k++) {
            result[k] = (double[]) target.elementAt(k);
        }
        return result;
    }

    /** For each value 0..size-1, the index where it occurs in the map, or -1. */
    private static int[] invertIndex(int[] map, int size) {
        // Only the first occurrence of each value is reported, and values that never appear get
        // -1. For example, map [0,2,3] with size 4 gives [0,-1,1,2]. The nested scan costs size
        // times map length.
        int length = map.length;
        int[] result = new int[size];
        for (int value = 0; value < size; value++) {
            int found = -1;
            for (int k = 0; k < length; k++) {
                if (map[k] == value) {
                    found = k;
                    break;
                }
            }
            result[value] = found;
        }
        return result;
    }

    /**
     * For each index, this follows origin into links, and an origin of -1 becomes -2. For example,
     * links [5,-1] with origin [1,-1,0] gives [-1,-2,5].
     */
    private static int[] composeIndex(int[] links, int[] origin) {
        int length;
        int[] result = new int[length = origin.length];
        for (int k = 0; k < length; k++) {
            result[k] = origin[k] == -1 ? -2 : links[origin[k]];
        }
        return result;
    }

    /**
     * Returns the first matching position, or -1 when the value is absent.
     */
    private static int indexOf(int value, int[] values) {
        int length = values.length;
        for (int k = 0; k < length; k++) {
            if (values[k] == value) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Checks that all corners are right or straight angles and computes for each corner
     * the turn direction and the rotation of its outgoing edge.
     */
    private boolean checkRightAngles(double[][] points, double[] angles, boolean[] turns) {
        int length = points.length;
        // Each corner is rebuilt in the x/z plane from its wrap-around neighbours. The last corner
        // uses point 0 as its next point.
        for (int k = 0; k < length; k++) {
            Vector3f2 previous = new Vector3f2((float) points[(k - 1 + length) % length][0], 0.0F, (float) points[(k - 1 + length) % length][1]);
            Vector3f2 current = new Vector3f2((float) points[k][0], 0.0F, (float) points[k][1]);
            Vector3f2 next = new Vector3f2((float) points[(k + 1) % length][0], 0.0F, (float) points[(k + 1) % length][1]);
            Vector3f2 incoming = current.subtract(previous);
            Vector3f2 outgoing = next.subtract(current);
            double angle = Vector3f2.angle(incoming, outgoing);
            // The angle between the incoming and outgoing directions must be within 0.025 rad of
            // pi/2, pi or 0. A straight continuation (0) and a reversal (pi) pass along with right
            // turns.
            if (Math.abs(1.5707963267948966 - angle) > 0.025 && Math.abs(Math.PI - angle) > 0.025
                    && Math.abs(angle) > 0.025) {
                return false;
            }
            // The turn flag is the sign of the y part of the cross product, the same test as
            // turnsPositive.
            turns[k] = turnsPositive(incoming, outgoing);
            Vector3f2 reference = new Vector3f2(-1.0F, 0.0F, 0.0F);
            double direction;
            // The angle is the rotation of the outgoing edge relative to the -x axis. It is 0
            // along -x and pi along +x, and otherwise negative, with the cross-product sign
            // deciding between -direction and -(2*pi - direction).
            if (Math.abs(direction = Vector3f2.angle(outgoing, reference)) < 0.001) {
                angles[k] = 0.0;
            } else if (Math.abs(Math.PI - direction) < 0.001) {
                angles[k] = Math.PI;
            } else {
                if (Vector3f2.cross(outgoing.normalize(), reference).y < 0.0F) {
                    angles[k] = -direction;
                } else {
                    angles[k] = -(6.283185307179586 - direction);
                }
            }
        }
        return true;
    }

    /**
     * For vectors in the x/z plane, only the y part of the cross product is non-zero, and its sign
     * tells which side the second vector turns to. Exactly collinear vectors count as not
     * positive.
     */
    private static boolean turnsPositive(Vector3f2 first, Vector3f2 second) {
        return Vector3f2.cross(first, second).y > 0.0F;
    }
}
