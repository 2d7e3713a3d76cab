/*
 * Lays out bars in an English bond: each bar is 4.5 bricks long and 12 brick rows wide, with
 * stepped ends so that neighbouring bars interlock. createGroup derives the brick sizes from
 * barLength[0] and barWidth[0], builds a brick-row tile with buildRow and the stepped outline with
 * buildBarMarker, then places whole bars row by row across the bounds. addPolygon clips a bar
 * polygon against that outline and emits one PatternRegion per resulting segment. setStart and
 * snapToEdge store their arguments for buildRow to pass on to the tile, so they only reach it when
 * called before createGroup.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.util.Vector;

/**
 * Englischer Verband für Stäbe
 */

public final class EnglishBondPattern extends BarLayout {

    private int repeatCount;
    private PolygonRegion border;

    private IndexedTile currentRow;
    private static int brickCount = 4;
    private static int rowCount = 12;
    private double brickWidth;
    private double brickHeight;

    private double bondWidth = 12;
    /**
     * leftBorder/rightBorder and pendingOffset/reversed hold the last snapToEdge and setStart
     * arguments; buildRow applies each pair to the tile only when it is non-null.
     */
    private Vector3f2 leftBorder = null;
    private Vector3f2 rightBorder = null;
    private Vector2d pendingOffset = null;
    private boolean reversed;

    public EnglishBondPattern(X3DBrowser browser, InstallableItem item) {
        super(browser, item);
        this.repeatCount = 4;
    }

    private TransformNode2 buildRow(double width, double height) {
        this.currentRow = new IndexedTile(4, 2, browser, item);
        currentRow.setRegion(region);

        currentRow.initBar(width, height, barSets[0], barNames[0], typeNames[0], barColors[0]);

        if (pendingOffset != null)
            currentRow.setStart(pendingOffset, reversed);
        currentRow.hasCap = hasCap;
        currentRow.useBordered = useBordered;
        currentRow.minRemainder = minRemainder;
        currentRow.angleOffset = angleOffset;
        if (leftBorder != null)
            currentRow.snapToEdge(leftBorder, rightBorder);
        currentRow.startOffset = new Vector2d(-brickWidth / 4, 0);
        return currentRow.createGroup(null);
    }

    public final Vector getItems() {
        return currentRow.drawables;
    }

    public static double brickOffset(double barLength) {
        double blockWidth = barLength / (brickCount + 0.5);
        return blockWidth / 2;
    }

    @Override
    public final TransformNode2 createGroup(ProgressMonitor progress) {
        label = "Englischer Verband";
        // With barLength 450 and barWidth 120, brickWidth is 450 / 4.5 = 100 and brickHeight is
        // 120 / 12 = 10.
        brickWidth = barLength[0] / (brickCount + 0.5);
        brickHeight = barWidth[0] / rowCount;
        // Bars step by their length minus half a brick (400 in that example), so the half-brick
        // teeth at the ends of neighbouring bars interlock.
        double bw = barLength[0] - brickWidth / 2;

        TransformNode2 row = buildRow(bondWidth * brickWidth, brickHeight);

        border = buildBarMarker();

        initStart(new Vector2d(-brickWidth / 4, 0), true, new Double(bw));
        rotateLayout(-angle);

        Vector2d location = new Vector2d(startPoint.x, startPoint.y);
        // Moves the first column left of bounds.minX by at least two bar steps: with startPoint.x
        // 50, brickWidth 100, minX 0 and bw 400, diff is 100, times is 2 and x becomes -750.
        if (startPoint.x + brickWidth / 2 > bounds.minX) {
            double diff = startPoint.x + brickWidth / 2 - bounds.minX;
            int times = (int)(diff / bw) + 2;
            location.x -= times * bw;
        }
        // Moves the first row below bounds.minY by whole bar widths: startPoint.y 30, minY 0 and
        // width 120 give times 1 and y -90.
        if (startPoint.y > bounds.minY) {
            double diff = startPoint.y - bounds.minY;
            int times = (int)(diff / barWidth[0]) + 1;
            location.y -= times * barWidth[0];
        }

        // schätze die Anzahl der Reihen ab
        int count = (int)((bounds.maxY - location.y) / barWidth[0]) + 1;
        // count only sizes the progress monitor; the loop below ends by comparing y with
        // bounds.maxY.
        if (progress != null)
            progress.begin("", count);

        double x = location.x;
        double y = location.y;
        int rnr = 1;
        // One pass per row, stepping y by a full bar width; every row restarts at location.x, so
        // the bars line up in columns.
        while (y <= bounds.maxY) {
            if (Log.isEnabled(8L)) {
                Log.log(8L, "----------------------------");
                Log.log(8L, "------ Reihe " + (rnr) + " --------");
                Log.log(8L, "----------------------------");
            }

            // The do-while places at least one bar per row, even when location.x already exceeds
            // bounds.maxX.
            do {
                addWholeBar(x, y, false, 0, repeatCount);
                x += bw;
            }
            while (x <= bounds.maxX);
            y += barWidth[0];
            x = location.x;
            rnr++;

            if (progress != null) {
                progress.worked(1);
            }
        }
        if (progress != null)
            progress.done();
        return row;
    }

    @Override
    public final void addPolygon(double[] b, boolean upright, int n, int typeIndex, int orientation, double xOffset, double yOffset) {
        // Größe bestimmen
        BoundingBox bb = BoundingBox.fromDoubles(b);
        double bWidth = bb.maxX - bb.minX;
        double bHeight = bb.maxY - bb.minY;

        Vector2d sizeP;
        if (!upright)
            sizeP = new Vector2d(bWidth, bHeight);
        else
            sizeP = new Vector2d(bHeight, bWidth);

        // Polygon bestimmen
        int count = b.length / 3;
        // b holds x, y, z triples; only x and z are kept, moved by the offsets before clipping and
        // moved back when the contour is rebuilt.
        double[][] region = new double[count][2];
        for (int i = 0; i < count; i++) {
            region[i][0] = b[i * 3] - xOffset;
            region[i][1] = b[i * 3 + 2] - yOffset;
        }

        // Stab abgrenzen
        PolygonRegion split = PolygonRegion.fromPolygon(region);
        // Clips the bar against the stepped outline; null means nothing remains, and no region is
        // added.
        PolygonRegion p = PolygonRegion.combine(split, border, 1);
        if (p == null)
            return;

        // The result is a ring of segments linked by next; the loop visits each one and stops on
        // returning to the first.
        PolygonRegion orig = p;
        // alle Segmente durchgehen
        do {
            // ein Segment hinzufügen mit transformierten Koordinaten
            double[][][] regions = p.toArrays();

            // Only the first contour, regions[0], of each segment is emitted, with y set to 0.
            float[] contour = new float[regions[0].length * 3];
            for (int j = 0; j < regions[0].length; j++) {
                contour[j * 3] = (float)(regions[0][j][0] + xOffset);
                contour[j * 3 + 1] = 0;
                contour[j * 3 + 2] = (float)(regions[0][j][1] + yOffset);
            }

            if (angle != 0)
                contour = rotation.transformPoints(contour);

            double[][] parameter = new double[2][regions[0].length];
            for (int j = 0; j < regions[0].length; j++) {
                parameter[0][j] = contour[j * 3];
                parameter[1][j] = contour[j * 3 + 2];
            }

            int directives = 32;
            if (roundFlag)
                directives = 32 + 8;
            PatternRegion bi = new PatternRegion(typeNames[typeIndex], sizeP, parameter, barColors[typeIndex], directives, orientation, null, (float[][])null, null, item);
            drawables.addElement(bi);
            drawnItems.addElement(bi);

            p = p.next;
        }
        while (p != orig);
    }

    @Override
    public final void snapToEdge(Vector3f2 a, Vector3f2 b) {
        this.leftBorder = a;
        this.rightBorder = b;
        super.snapToEdge(a, b);
    }

    @Override
    public final void setStart(Vector2d p, boolean inverse) {
        pendingOffset = p;
        reversed = inverse;
        super.setStart(p, inverse);
    }

    private PolygonRegion buildBarMarker() {
        // Builds the closed outline of one bar from 48 points: the first loop climbs the left end
        // from y 0 to barWidth, alternating per brick row between x 0 and half a brick, and the
        // second descends the right end at x = barLength in the same way.
        double[][] border = new double[rowCount * 4][2];
        double ox = 0;
        double oy = 0;
        double x = ox;
        double y = oy;
        for (int i = 0; i < rowCount / 2; i++) {
            border[4 * i][0] = ox + brickWidth / 2;
            border[4 * i][1] = y;
            border[4 * i + 1][0] = ox + brickWidth / 2;
            border[4 * i + 1][1] = y + brickHeight;
            border[4 * i + 2][0] = ox;
            border[4 * i + 2][1] = y + brickHeight;
            border[4 * i + 3][0] = ox;
            border[4 * i + 3][1] = y + 2 * brickHeight;
            y += brickHeight * 2;
        }

        x = (brickCount + 0.5) * brickWidth;
        y = barWidth[0];
        // With brickWidth 100 and brickHeight 10, brick row 0 spans x 50 to 450 and row 1 spans 0
        // to 400; shifted by bw 400, the next bar's rows start at 450 and 400, so the ends meet.
        for (int i = rowCount / 2; i < rowCount; i++) {
            border[4 * i][0] = x - brickWidth / 2;
            border[4 * i][1] = y;
            border[4 * i + 1][0] = x - brickWidth / 2;
            border[4 * i + 1][1] = y - brickHeight;
            border[4 * i + 2][0] = x;
            border[4 * i + 2][1] = y - brickHeight;
            border[4 * i + 3][0] = x;
            border[4 * i + 3][1] = y - 2 * brickHeight;
            y -= brickHeight * 2;
        }
        PolygonRegion r = PolygonRegion.fromPolygon(border);
        return r;
    }

    /**
     * Returns a moving offset for the pattern: half the bar length if the
     * remainder of half the moving distance lies near the end of a bar or
     * between min and shortly before the middle of a bar, otherwise 0.
     * @param barLength the bar length
     * @param moving the moving distance
     * @param min the lower limit of the remainder
     * @return the offset
     */
    @Override
    public final double remainderOffset(Double barLength, double moving, double min) {
        // Example with barLength 450 and brickWidth 100: moving 1000 and min 0 give res 500 % 450
        // = 50, which lies between 0 and 225 - 50 = 175, so the result is 225. The comparisons use
        // the absolute length, but the returned half keeps its sign.
        boolean edgeBar = false;
        double dif = moving / 2;
        double res = dif % Math.abs(barLength.doubleValue());
        if (res > Math.abs(barLength.doubleValue()) - brickWidth / 2 || (res > min && res < Math.abs(barLength.doubleValue()) / 2 - brickWidth / 2)) {
            edgeBar = true;
        }
        if (edgeBar)
            return barLength.doubleValue() / 2;
        else
            return 0;
    }
}
