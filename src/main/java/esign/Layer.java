/*
 * Fills a polygon region with rectangular bars and turns each placed piece into a 2D PatternRegion
 * and, when a browser is present, an X3D indexed face set. Callers set up to four bar slots with
 * setBarData, addBar or addRemainderBar, hand over the region with setRegion, fix a start point
 * and reference edge with initStart or setStart, then place bars one at a time through addWholeBar
 * or addBarOrRemainder. Bars are laid out in an unrotated frame and turned into place by the
 * rotation that setReference derives from the reference edge. Pieces cut off at the region border
 * go into the shared remainders list or usedLength, and later placements draw from them. toModel
 * then gathers the built shapes under one transform.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;
import com.belretra.util.Log;
import com.belretra.x3d.X3DBrowser;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Subclasses supply createGroup; all other state, including the per-slot arrays indexed by bar
 * type 0 to 3, is shared and updated by the placement methods.
 */
public abstract class Layer {

    /**
     * Distance that addPolygon pushes each vertex away from its polygon's box centre on both axes
     * while nudgeEnabled is set; setNudge changes both fields together.
     */
    public float nudgeStep = 0.00025f;

    public boolean nudgeEnabled = false;

    /**
     * Subtracted from the uncut rest of a bar in leftover, so a cut bar leaves a usable remainder
     * only when more than this length survives.
     */
    public double minRemainder = 0.006;
    public Sketch sketch;
    public X3DBrowser browser;
    public boolean roundFlag = false;
    public boolean altStyle = false;

    public String label = null;

    /**
     * Set once by setRegion from BarLayout.areaOf; rotateLayout does not recompute it.
     */
    public double totalArea = 0.0;  // gesamte Flächengröße

    /**
     * Bars placed per slot; counted only for bars that fit wholly or partly, not for pieces taken
     * from the remainder list.
     */
    public int[] barCounts = new int[4];
    /**
     * Used amount booked per slot; this same array object is passed to the PreviousTile
     * constructor.
     */
    public double[] usedLength = new double[4];

    /**
     * Per-slot sizes: length runs along x for lane bars and along z for cross-lane bars, width the
     * other way. Both also divide texture coordinates, so a zero value yields infinite or NaN
     * coordinates.
     */
    public double[] barLength = new double[4];
    public double[] barWidth = new double[4];
    /**
     * Per-slot appearance specs, handed to BarLayout.fillFactory together with the chosen item
     * index in addBarGeometry.
     */
    public BoundaryHolder[][]  barSets = new BoundaryHolder[4][];
    /**
     * Per-slot texture names; addPolygon reads barNames[type][itemIndex], so the slot must hold an
     * array with at least that many entries.
     */
    public String[][]  barNames = new String[4][];
    /**
     * Number of selectable items per slot, used to draw a random item index; setBarData keeps the
     * previous count when both arrays it gets are null.
     */
    public int[] itemCounts = new int[4];
    public String[]  typeNames = new String[4];
    public Color[]  barColors = new Color[4];

    /**
     * The whole region, possibly with several outlines; placement and free-space tests run against
     * it.
     */
    public PolygonRegion region = null;
    /**
     * Built from outline 0 alone; remainder mode 6 tests bars against it.
     */
    private PolygonRegion innerRegion = null;  // nur die aeussere Umrandung des Gebiets

    /**
     * Vertex coordinates of region, indexed by outline, then vertex, then 0 for x and 1 for z;
     * outline 0 serves as the outer border when searching for the reference edge.
     */
    private double[][][] outlines;

    public PolygonRegion clearanceRegion = null;  // gefuellter Abstandsbereich

    /**
     * Always set together with endPoint, as two separate objects holding the same coordinates;
     * rotateLayout turns only startPoint.
     */
    public Vector2d startPoint = null;
    public Vector2d endPoint;
    /**
     * First vertex of the reference edge within outline refPolygon; -1 means no edge has been
     * chosen, and initStart then picks the longest edge.
     */
    public int refSegment = -1;
    public int refPolygon = 0;

    /**
     * Makes initStart compute the start with layoutStart instead of using the centre or the
     * reference vertex.
     */
    public boolean useBordered = false;

    /**
     * When set, toModel adds the red start marker built by buildBarMarker.
     */
    public boolean hasCap = false;
    public Vector3f2 refDirection = null;

    /**
     * Layout rotation about the vertical axis in radians, set by applyAngle as the reference edge
     * angle plus angleOffset; a nonzero value makes addPolygon and addBarGeometry turn coordinates
     * through rotation.
     */
    public double angle = 0.0;
    public double angleOffset = 0.0;
    public Matrix4 rotation = null;

    /**
     * Plane rotation by minus angle.
     */
    public AffineTransform rotationTransform;

    public BoundingBox bounds;

    /**
     * ShapeNode objects appended by addBarGeometry; toModel later casts each one to TypedNamed.
     */
    public Vector shapes = null;

    //frei werdendes Material wird in List gespeichert
    public PreviousTile remainders =  new PreviousTile(usedLength);

    /**
     * drawables and drawnItems both receive every PatternRegion made in addPolygon.
     */
    public Vector drawables = null;

    public Vector drawnItems = null;

    public InstallableItem item = null;

    public Settings settings = new Settings();

    /**
     * The browser may be null; no X3D nodes are then built and toModel returns null. The loop
     * zeroes values a new array already holds, and the remainder list is rebuilt on the cleared
     * usedLength.
     */
    public Layer(X3DBrowser browser, InstallableItem item) {
        this.browser = browser;
        this.item = item;

        for (int i = 0; i < 4; i++) {
            barCounts[i] = 0;
            usedLength[i] = 0.0;
        }
        remainders =  new PreviousTile(usedLength);
        shapes = new Vector();
        drawables = new Vector();
        drawnItems = new Vector();
        clearanceRegion = null;
    }

    public final void clearRemainders() {
        remainders.accumulateBlends();
    }

    public abstract TransformNode2 createGroup(ProgressMonitor ctx);

    /**
     * Writes the same data into slots 0 and 1, so both lane slots stay identical until setBarData
     * overwrites one of them.
     */
    public final void addBar(double barLength, double barWidth, BoundaryHolder[] barSpecs,
     String[] barNames, String bType, Color color) {
        setBarData(0, barLength, barWidth, barSpecs, barNames, bType, color);
        setBarData(1, barLength, barWidth, barSpecs, barNames, bType, color);
    }

    /**
     * Fills slot 2, which addPolygon marks with flag value 1.
     */
    public final void addRemainderBar(double barLength, double barWidth, BoundaryHolder[] barSpecs,
     String[] barNames, String bType, Color color) {
        setBarData(2, barLength, barWidth, barSpecs, barNames, bType, color);
    }

    /**
     * type must lie between 0 and 3. The arrays are stored by reference, so later changes the
     * caller makes to them show up in placement.
     */
    public final void setBarData(int type, double length, double width, BoundaryHolder[] barSpecs,
     String[] barNames, String typeName, Color c) {
        barLength[type] = length;
        barWidth[type] = width;
        typeNames[type] = typeName;
        barColors[type] = c;
        this.barNames[type] = barNames;
        barSets[type] = barSpecs;

        // The item count comes from the appearance specs first and the names second; when it comes
        // from the specs, barNames still needs at least as many entries for addPolygon.
        if (barSpecs != null) {
            itemCounts[type] = barSpecs.length;
        } else if (barNames != null) {
            itemCounts[type] = barNames.length;
        }
    }

    /**
     * Must run before any start, reference edge or placement call, since those read outlines,
     * bounds and innerRegion. refSegment is not reset, so a reference edge chosen on an earlier
     * region stays in force.
     */
    public final void setRegion(PolygonRegion region) {
        this.region = region;
        outlines = this.region.toArrays();
        bounds = BoundingBox.fromNodes(this.region);

        innerRegion = PolygonRegion.fromPolygon(outlines[0]);

        // Flächengröße
        totalArea = BarLayout.areaOf(this.region);
    }

    /**
     * With relative set, the point is an offset from the bounds' minimum corner: (0.2, 0.1) on
     * bounds starting at (3, 4) gives (3.2, 4.1). A null point clears the start, so the next
     * initStart chooses one again.
     */
    public void setStart(Vector2d point, boolean relative) {
        if (point != null) {
            this.endPoint = new Vector2d(point.x, point.y);
            if (relative) {
                this.endPoint.x += bounds.minX;
                this.endPoint.y += bounds.minY;
            }
            this.startPoint = new Vector2d(this.endPoint.x, this.endPoint.y);
        } else {
            this.startPoint = null;
            this.endPoint = null;
        }
    }

    /**
     * Uses the first vertex of the reference edge, so refSegment must already be set.
     */
    private void resetStartToRef() {
        this.startPoint = new Vector2d(outlines[this.refPolygon][this.refSegment][0],
         outlines[this.refPolygon][this.refSegment][1]);
        this.endPoint = new Vector2d(this.startPoint.x, this.startPoint.y);
    }

    /**
     * Centre of the bounding box, which need not lie inside a concave region.
     */
    public final void resetStartToCenter() {
        double x = (this.bounds.minX + this.bounds.maxX)/2.0;
        double y = (this.bounds.minY + this.bounds.maxY)/2.0;
        this.startPoint = new Vector2d(x, y);
        this.endPoint = new Vector2d(x, y);
    }

    public final void setNudge(boolean nudge, float nudgeStep) {
        this.nudgeEnabled = nudge;
        this.nudgeStep = nudgeStep;
    }

    /**
     * Chooses the reference edge only while refSegment is -1, and the start point only while none
     * is set, so an earlier setStart or snapToEdge takes precedence. point, relative and
     * remainderLength matter only on the layoutStart path.
     */
    public final void initStart(Vector2d point, boolean relative, Double remainderLength) {
        // Referenzsegment bestimmen: laengste Kante der aeusseren Umrandung
        if (refSegment == -1) {
            double length = 0.0;
            double tmpLength = 0.0;
            int segment = -1;
            int numPoints =  outlines[0].length;
            double x = 0.0;
            double y = 0.0;
            // Edge i runs from vertex i to vertex i+1, wrapping to vertex 0; the strict comparison
            // lets the first of several equally long edges win. For a 4 by 2 rectangle listed from
            // a long side, edge 0 is chosen. Outline 0 needs two distinct vertices, otherwise
            // segment stays -1.
            for (int i = 0; i < numPoints; i++) {
                x = outlines[0][i][0] - outlines[0][(i+1) % numPoints][0];
                y = outlines[0][i][1] - outlines[0][(i+1) % numPoints][1];

                tmpLength = Math.sqrt(x*x+y*y);
                if (tmpLength > length) {
                    length = tmpLength;
                    segment = i;
                }
            }

            setRefEdge(0, segment);

            // Points from the edge's end vertex back to its start, in x and z with y zero.
            this.refDirection = new Vector3f2((float)(outlines[0][segment][0] -
                     outlines[0][(segment+1) % outlines[0].length][0]),
                     0,
                     (float)(outlines[0][segment][1] -
                       outlines[0][(segment+1) % outlines[0].length][1]));

        }

        if (this.startPoint == null) {
              if (useBordered) {
                layoutStart(point, relative, remainderLength);

              } else {
                // StartSubclass layers start in the box centre; all others start at the reference
                // vertex.
                if (this instanceof StartSubclass) {
                  resetStartToCenter();
                } else {
                  resetStartToRef();
                }
              }

        }
    }

    /**
     * Turns the lane direction a quarter turn about the vertical axis and keeps edges at right
     * angles to the result, which are the edges running along the lane; all outlines are searched
     * when allPolygons is set.
     */
    private Vector findCrossings(Vector3f2 laneDirection, boolean allPolygons) {
        Vector3f2 direction = Matrix4.fromRotation(new Vector4f(0, -1, 0, (float)(Math.PI/2.0)))
         .transformPoint(laneDirection);

        return findEdgesAlong(direction, allPolygons);
    }

    // liefert {Segment, Polygon, Laenge} der passenden Kanten, absteigend nach Laenge sortiert
    private Vector findEdgesAlong(Vector3f2 direction, boolean allPolygons) {
        // Only outline 0 is searched unless allPolygons is set.
        double[][][] pointsArray = this.outlines;
        Vector arrays = new Vector();
        double dotProduct = 0.0;
        int numPolygons = 0;

        if (allPolygons) {
            numPolygons = pointsArray.length;
        } else {
            numPolygons = 1;
        }

        for (int i = 0; i < numPolygons; i++) {
            int numPoints =  pointsArray[i].length;
            Vector3f2 vector = null;
            double length = 0.0;
            double x = 0.0;
            double y =  0.0;
            for (int j = 0; j < numPoints; j++) {
                x = pointsArray[i][j][0] - pointsArray[i][(j+1) % numPoints][0];
                y = pointsArray[i][j][1] - pointsArray[i][(j+1) % numPoints][1];
                vector = new Vector3f2((float)x, 0, (float)y);

                // Kante muss senkrecht zur uebergebenen Richtung liegen
                dotProduct = Vector3f2.angle(vector, direction);


                // Accepts edges whose angle to direction lies within 0.01 radians of a right
                // angle, on either side.
                if (Math.abs(Math.PI/2.0 - dotProduct) < 0.01 ||
                       Math.abs(3 * Math.PI/2.0 - dotProduct) < 0.01) {

                    length = vector.length();

                    // Segment and polygon indices are stored as doubles; callers cast them back to
                    // int.
                    double[] newData = new double[] {j, i, length};

                    boolean inserted = false;
                    int index = 0;
                    // Insertion sort: the new entry goes before the first strictly shorter one, so
                    // equal lengths keep scan order. Lengths 3 and 2 followed by a new 2 give 3,
                    // 2, 2 with the new entry last.
                    for (Enumeration e = arrays.elements() ; e.hasMoreElements() ;) {
                        double[] nextData = (double[])e.nextElement();
                        if (newData[2] > nextData[2]) {
                            arrays.insertElementAt(newData, index);
                            inserted = true;
                            break;
                        }
                        index++;
                    }

                    if (!inserted) {
                        arrays.addElement(newData);
                    }
                }
            }
        }

        return arrays;
    }

    /**
     * Start vertex of the reference edge, lifted to 3D with y zero.
     */
    public final Vector3f2 refPoint() {
        return new Vector3f2((float) outlines[refPolygon][refSegment][0], 0,
                         (float) outlines[refPolygon][refSegment][1]);
    }

    /**
     * Vertex before the reference segment in outline 0, wrapping: refSegment 0 with 5 vertices
     * gives 4. Outline 0 is used even when refPolygon is another outline.
     */
    public final int previousIndex() {
        int numPoints = outlines[0].length;
        return (refSegment - 1 + numPoints) % numPoints;
    }

    /**
     * Starts from the bounding box centre and shifts it along the layout direction by point.x and
     * across it by point.y. With relative set it may then shift by half a bar width across, and
     * with a remainderLength by half that length along, when half the box span leaves an awkward
     * rest. The result replaces startPoint and endPoint.
     */
    public final void layoutStart(Vector2d point, boolean relative, Double remainderLength) {

        // Layout direction: the x axis, turned by the current rotation once a reference edge has
        // set one.
        Vector3f2 startDirection = new Vector3f2(1, 0, 0);
        if (rotation != null) {
          startDirection = rotation.transformPoint(startDirection);
        }

        double x = 0;
        double y = 0;

        // Mittelpunkt der Begrenzung bestimmen
        double geoCenterX = (this.bounds.minX + this.bounds.maxX)/2.0;
        double geoCenterZ = (this.bounds.minY + this.bounds.maxY)/2.0;

        x = geoCenterX;
        y = geoCenterZ;

        if (point != null) {
            if (point.x != 0.0) {
                // Parallel zu Startdirection verschieben
                Vector3f2 parallel = startDirection.normalize();
                parallel.x *= point.x;
                parallel.z *= point.x;
                x += parallel.x;
                y += parallel.z;
            }

            if (point.y != 0.0) {
                // Senkrecht zu Startdirection verschieben
                Vector3f2 parallel =  startDirection.normalize();
                // A quarter turn about the vertical axis gives the across direction.
                Matrix4 rotationY = Matrix4.fromRotation(
                  new Vector4f(0, -1, 0, (float)(Math.PI/2.0)));
                parallel = rotationY.transformPoint(parallel);
                parallel.x *= point.y;
                parallel.z *= point.y;
                x += parallel.x;
                y += parallel.z;
            }
        }

        // Kanten der Begrenzung
        LineSegment line1 = new LineSegment(new Vector2d(bounds.minX, bounds.minY),
         new Vector2d(bounds.maxX, bounds.minY));
        // line1 is the bottom box edge at minY, line2 the top edge at maxY, line3 the left edge at
        // minX and line4 the right edge at maxX.
        LineSegment line2 = new LineSegment(new Vector2d(bounds.minX, bounds.maxY),
         new Vector2d(bounds.maxX, bounds.maxY));
        LineSegment line3 = new LineSegment(new Vector2d(bounds.minX, bounds.minY),
         new Vector2d(bounds.minX, bounds.maxY));
        LineSegment line4 = new LineSegment(new Vector2d(bounds.maxX, bounds.minY),
        new Vector2d(bounds.maxX, bounds.maxY));


        Matrix4 rotationY = Matrix4.fromRotation(
              new Vector4f(0, -1, 0, (float)(Math.PI/2.0)));
        Vector3f2 parallel =  rotationY.transformPoint(startDirection);

        // Line through the origin in the across direction, intersected with the box edges below.
        LineSegment line = new LineSegment(new Vector2d(0, 0), new Vector2d(parallel.x, parallel.z));

        // One thousandth of a slot 0 bar's area, such as 0.000035 for a 0.5 by 0.07 bar; it is the
        // lower bound for a rest that is worth correcting.
        double spacing = (barLength[0] * barWidth[0])/1000.0;

        if (relative) {

            // These locals hide the fields only inside this block; the fields are set at the end
            // of the method.
            Vector2d startPoint = null;
            Vector2d endPoint = null;

            // For angles between 45 and 135 or between 225 and 315 degrees the line is cut by the
            // left and right box edges, otherwise by the bottom and top ones; the distance between
            // the two hits is the span used.
            if ((angle > Math.PI/4.0 && angle < 3*Math.PI/4.0) ||
                  (angle > 5*Math.PI/4.0 && angle < 7*Math.PI/4.0)) {
              startPoint = LineSegment.intersectLines(line, line3);
              endPoint =   LineSegment.intersectLines(line, line4);
            } else {
              startPoint = LineSegment.intersectLines(line, line1);
              endPoint =   LineSegment.intersectLines(line, line2);
            }

            Vector2d difference = new Vector2d(endPoint.x - startPoint.x, endPoint.y - startPoint.y);

            double length = difference.getEuklidNorm();

            double offset = gapOffset(length, spacing);

            if (offset != 0) {
                // Senkrecht zu Startdirection verschieben
                Vector3f2 offVector = parallel.normalize();
                offVector.x *= offset;
                offVector.z *= offset;
                x += offVector.x;
                y += offVector.z;
            }
        }

        if (remainderLength != null) {
            Vector2d startPoint = null;
            Vector2d endPoint = null;

            // Now along the layout direction, with the edge pairs swapped relative to the across
            // case.
            line = new LineSegment(new Vector2d(0, 0), new Vector2d(startDirection.x, startDirection.z));

           if ((angle > Math.PI/4.0 && angle < 3*Math.PI/4.0) ||
                 (angle > 5*Math.PI/4.0 && angle < 7*Math.PI/4.0)) {
              startPoint = LineSegment.intersectLines(line, line1);
              endPoint = LineSegment.intersectLines(line, line2);
            } else {
              startPoint = LineSegment.intersectLines(line, line3);
              endPoint = LineSegment.intersectLines(line, line4);
            }

            Vector2d difference = new Vector2d(endPoint.x - startPoint.x, endPoint.y - startPoint.y);

            double length = difference.getEuklidNorm();
            double offset = remainderOffset(remainderLength, length, spacing);

            if (offset != 0) {
                // Parallel zu Startdirection verschieben
                Vector3f2 offVector = startDirection.normalize();
                offVector.x *= offset;
                offVector.z *= offset;
                x += offVector.x;
                y += offVector.z;
            }
        }

        // Outside the blocks these names refer to the fields again.
        startPoint = new Vector2d(x, y);
        endPoint =   new Vector2d(x, y);

    }

      /**
       * Returns half of rLength, sign kept, when half the span modulo the absolute value of
       * rLength lies between the third argument and half that absolute value. With rLength 0.3 and
       * span 0.8, 0.4 mod 0.3 = 0.1 lies above 0.000035 and below 0.15, so 0.15 is returned; a
       * span of 1.0 leaves 0.2 and returns 0. A zero rLength makes the rest NaN, so 0 comes back.
       */
      public double remainderOffset(Double rLength, double glength, double remainderLength) {
          double remainderLengthDiv = Math.abs(rLength.doubleValue());
          double remainderOffset = (glength/2)% remainderLengthDiv;

          if (remainderOffset > (remainderLength) && remainderOffset < (remainderLengthDiv/2)) {
            return rLength.doubleValue()/2;
          }
          return 0;
      }

      /**
       * Same test using the slot 0 bar width: width 0.07 and span 1.0 give 0.5 mod 0.07 = 0.01,
       * which lies between 0.000035 and 0.035, so the start shifts by 0.035.
       */
      public double gapOffset(double length, double spacing) {
            double barWidth = this.barWidth[0];
            double gapOffset = (length/2)%barWidth;

          if (gapOffset > (spacing) && gapOffset < (barWidth/2)) {
            return barWidth/2;
          }

          return 0;
      }

    /**
     * Tries a rectangle of the given length at (xPos, zPos), along x, or along z with crossLane.
     * Returns barAdded 0 when the whole rectangle was placed, 1 when nothing was placed, otherwise
     * the placeWithSplit result. A space of 4 is replaced by the outcome: 0 for a whole bar, 2 for
     * pieces from the remainder list, 1 for the first piece of a fresh cut.
     */
    public final BarRemainder placeBar(double xPos, double zPos, double length, boolean crossLane,
     int itemIndex, int barType, int remainderMode, int space) {

        // -1 draws a random item between 0 and itemCounts-1; a count of 0 gives index 0.
        if (itemIndex == -1) {
            itemIndex = (int)(Math.random() * itemCounts[barType]);
        }

        double[][] shape2d = null;

        if (!crossLane) {
          shape2d = new double[][] {
            {xPos, zPos},
            {xPos, zPos + barWidth[barType]},
            {xPos + length, zPos + barWidth[barType]},
            {xPos + length, zPos},
          };
        } else {
          shape2d = new double[][] {
            {xPos, zPos},
            {xPos, zPos + length},
            {xPos + barWidth[barType], zPos + length},
            {xPos + barWidth[barType], zPos},
          };
        }

        PolygonRegion barPoly = PolygonRegion.fromPolygon(shape2d);

        // A null result from combine mode 2 is taken to mean the bar lies wholly inside the
        // region.
        PolygonRegion combined = PolygonRegion.combine(barPoly, region, 2);

        if (combined == null) {
            // Flattens the four corners into x, 0, z triples for addPolygon.
            double[] shapeData = new double[4 * 3];

            for (int i = 0; i < shape2d.length; i++) {
              shapeData[(i) * 3 + 0] = shape2d[i][0];
              shapeData[(i) * 3 + 1] = 0;
              shapeData[(i) * 3 + 2] = shape2d[i][1];
            }

            // Stab hinzufuegen
            if (space == 4) {
                space = 0;
            }

            addPolygon(shapeData, crossLane, itemIndex, barType, space, xPos, zPos);

            // Ausschlussbereich erweitern
            if (remainderMode == 6) {
                // Mode 6 adds the bar outline, slightly enlarged, to the clearance region.
                addClearance(shape2d);
            }


            return new BarRemainder(0);
        } else if (remainderMode == 6) {

            // Mode 6 retries against outline 0 alone; when that check passes, clearance is
            // recorded and the bar is cut with mode 4, otherwise nothing is placed.
            combined = PolygonRegion.combine(barPoly, innerRegion, 2);

            if (combined == null) {
              // addClearance enlarges shape2d in place, but placeWithSplit builds its own
              // rectangle, so the cut is not affected.
              addClearance(shape2d);

              return placeWithSplit(xPos, zPos, length, crossLane, itemIndex, barType,
                4, space);
            } else {
                return new BarRemainder(1);
            }
        } else {
          return placeWithSplit(xPos, zPos, length, crossLane, itemIndex, barType,
            remainderMode, space);

        }
    }

    /**
     * Moves each corner outward by 0.0002, which changes the caller's array, then merges the
     * result into clearanceRegion with combine mode 0; the first call simply takes the polygon.
     */
    private void addClearance(double[][] shape2d) {
      // Ausschlussbereich des Stabs berechnen

      inflate(shape2d, 0.0002f);

      PolygonRegion barPoly = PolygonRegion.fromPolygon(shape2d);

      // hinzufuegen (und mit evtl. vorhandenen zusammenfassen)
      if (this.clearanceRegion == null) {
        this.clearanceRegion = barPoly;
      } else {
        this.clearanceRegion =   PolygonRegion.combine(barPoly, this.clearanceRegion, 0);
      }


    }

    /**
     * Depends on the corner order built in placeBar: minimum x and z first, then min x max z, then
     * max x max z, then max x min z. Each corner moves outward on both axes.
     */
    private static void inflate(double[][] shape2d, double inflate) {
      shape2d[0][0] -= inflate;
      shape2d[0][1] -= inflate;

      shape2d[1][0] -= inflate;
      shape2d[1][1] += inflate;

      shape2d[2][0] += inflate;
      shape2d[2][1] += inflate;

      shape2d[3][0] += inflate;
      shape2d[3][1] -= inflate;
    }

    /**
     * Cuts the rectangle to the region and decides how the pieces are paid for. Returns barAdded 1
     * when the overlap is empty or tiny, 3 when a stored remainder covers it, otherwise 2 with the
     * free area, the usable rest, the item, the slot and the end the rest sits at (1 first, 2
     * second).
     */
    private BarRemainder placeWithSplit(double xPos, double zPos, double length, boolean crossLane,
     int itemIndex, int barType, int remainderMode, int space) {

        double width = 0.0;
        double height = 0.0;

        // width and height are the rectangle's x and z extents, so the along-bar size swaps with
        // crossLane.
        if (!crossLane) {
            width = length;
            height = barWidth[barType];
        } else {
            width = barWidth[barType];
            height = length;
        }

        double[][] shape2d = null;

        shape2d = new double[][] {
          {xPos, zPos},
          {xPos, zPos + height},
          {xPos + width, zPos + height},
          {xPos + width, zPos},
        };

        PolygonRegion barPoly = PolygonRegion.fromPolygon(shape2d);

        // Schnittpolygon ermitteln
        PolygonRegion intersection = PolygonRegion.combine(barPoly, region, 1);

        // Wenn kein Schnittpolygon, wird nichts eingefuegt
        if (intersection == null) {
            return new BarRemainder(1);
        }

        // Flaeche der Ueberschneidung
        double spaceLength = BarLayout.areaOf(intersection);

        // Overlaps under one thousandth of a full bar's area are dropped: a 0.5 by 0.07 bar needs
        // more than 0.000035.
        if (spaceLength < (barLength[barType] * barWidth[barType])/1000.0) {
            if (Log.isEnabled(8L)) {
              Log.debug("Minimale \u00dcberschneidung ("+spaceLength+"), St\u00e4bchen wird nicht eingef\u00fcgt");
            }
            return new BarRemainder(1);
        }

        // Each intersection outline becomes a flat x, 0, z array.
        double[][] innerShape2d = toPolygons(intersection);

        double[][] shapeData1 = null;
        double[][] shapeData2 = null;
        // Strips 0.001 deep at each end of the bar, along its length.
        double inset = 0.001;

        String side1 = null;
        String side2 = null;

        boolean intersects1=true;
        boolean intersects2=true;

        // an welchem Ende das Stueck eingefuegt wird
        boolean insertAtFirst = true;
        boolean bothCut = false;

        if (!crossLane) {
            shapeData1 = new double[][] {
                {xPos, zPos},
                {xPos, zPos + height},
                {xPos + inset, zPos + height},
                {xPos + inset, zPos},
            };

            shapeData2 = new double[][] {
                {xPos + width, zPos + height},
                {xPos + width, zPos},
                {xPos + width-inset, zPos},
                {xPos + width-inset, zPos + height},
            };

            side1 = new String("linken");
            side2 = new String("rechten");

        } else {
            shapeData1 = new double[][] {
                {xPos, zPos+inset},
                {xPos + width, zPos+inset},
                {xPos + width, zPos},
                {xPos, zPos},
            };

            shapeData2 = new double[][] {
                {xPos,zPos + height},
                {xPos + width,zPos + height},
                {xPos + width,zPos + height-inset},
                {xPos,zPos + height-inset},
            };

            side1 = new String("oberen");
            side2 = new String("unteren");
        }

        PolygonRegion partPoly1 = PolygonRegion.fromPolygon(shapeData1);
        PolygonRegion partPoly2 = PolygonRegion.fromPolygon(shapeData2);

        // True when the strip has no overlap with the region under mode 1, meaning that end of the
        // bar lies outside and was cut. With neither end cut, insertAtFirst stays true and bothCut
        // stays false.
        intersects1 = PolygonRegion.combine(partPoly1, region, 1) == null;
        intersects2 = PolygonRegion.combine(partPoly2, region, 1) == null;

        if (intersects1 && !intersects2) {
            if (Log.isEnabled(8L)) {
              Log.debug("    (am "+side1+" Rand einf\u00fcgen)");
            }
            insertAtFirst = true;
        } else if (intersects2 && !intersects1) {
            if (Log.isEnabled(8L)) {
              Log.debug("    (am "+side2+" Rand einf\u00fcgen)");
            }
            insertAtFirst = false;
        } else if (intersects2 && intersects1) {

          if (Log.isEnabled(8L)) {
            Log.debug("    (an beiden R\u00e4ndern geschnitten)");
          }
          bothCut = true;
        }

        // Modes 0, 2, 3 and 4 first look for a stored remainder as long as the pieces' extent
        // along the bar.
        if ((remainderMode == 2 ||
                remainderMode == 0 ||
                remainderMode == 4 ||
                remainderMode == 3)) {

            // passendes Reststueck mit gewuenschter Laenge suchen

            double wishedLength = span(innerShape2d, crossLane);

            if (Log.isEnabled(8L)) {
              Log.log(8L, "ben\u00f6tigtes Restst\u00fcck: "+(float)wishedLength);
            }

            // Modes 3 and 4 ask the list for a piece matching the cut end, 2 when the first end is
            // cut and 1 otherwise; modes 0 and 2 ask with 0.
            int takeMode;
            if (remainderMode != 4 && remainderMode != 3) {
                takeMode = 0;
            } else {
                takeMode = insertAtFirst ? 2 : 1;
            }

            BarRemainder foundRem = remainders.takeReminder(barType, wishedLength, -1.0,
             true, takeMode);

            if (foundRem != null) {
                // Fuege Stueck ein und aktualisiere verbrauchte Laenge

                double realSpace = freeLength(foundRem.area, innerShape2d);

                // Books the found piece's area minus the area the pieces cover; barCounts is left
                // unchanged.
                usedLength[barType] += realSpace;

                // Sentinel space 4 becomes 2 for pieces taken from the remainder list.
                if (space == 4) {
                    space = 2;
                }

                for (int i = 0; i < innerShape2d.length; i++) {
                    addPolygon(innerShape2d[i], crossLane, itemIndex, barType, space, xPos, zPos);
                }

                return new BarRemainder(3);
            }else{
                if (Log.isEnabled(8L)) {
                  Log.log(8L, "    Nicht vorhanden!");
                }
            }
        }

            // Without a matching remainder the bar comes from a fresh one: freeArea is the
            // rectangle area minus the covered area, and usableLength is the uncut length minus
            // minRemainder, floored at 0. A length of 0.5, pieces spanning 0.32 along the bar and
            // minRemainder 0.006 give 0.174.
            double freeArea = freeArea(width, height, innerShape2d);

            double usableLength = leftover(length, innerShape2d, crossLane);

            if (Log.isEnabled(8L)) {
              Log.log(8L, "    nutzbarer Rest vom ganzen St\u00fcck: " +(float)usableLength);
            }

            // Ergebnisobjekt erzeugen
            BarRemainder placeResult = new BarRemainder(2,
              freeArea, usableLength, itemIndex, barType,
              insertAtFirst ? 1 : 2);

            // Modes 1, 2 and 4 book the rest: it goes into the remainder list when some length is
            // usable and only one end was cut, otherwise its area is added to usedLength. Modes 0
            // and 3 book nothing here.
            if (remainderMode == 2 ||
                    remainderMode == 1 ||
                    remainderMode == 4) {

                if (placeResult.usableRemainder > 0 && !bothCut) {
                    remainders.addReminder(placeResult);

                } else {
                    usedLength[barType] += placeResult.area;
               }
            }

            // Sentinel space 4 becomes 1 for the first piece of a fresh cut; any further pieces of
            // a split overlap get 2.
            if (space == 4) {
                space = 1;
            }

            addPolygon(innerShape2d[0], crossLane, itemIndex, barType, space, xPos, zPos);

            for (int i = 1; i < innerShape2d.length; i++) {
                addPolygon(innerShape2d[i], crossLane, itemIndex, barType,
                    2, xPos, zPos);
            }

            return placeResult;

    }

    /**
     * getPolylines is read as a list of lists of Vector2d, whose y becomes z.
     */
    private static double[][] toPolygons(PolygonRegion poly) {
        ArrayList polygons = poly.getPolylines();

        double[][] innerShapes = new double[polygons.size()][];

        for (int n = 0; n < polygons.size(); n++) {
            ArrayList points = (ArrayList)polygons.get(n);

            innerShapes[n] = new double[points.size()*3];

            for (int i = 0; i < points.size(); i++) {
              Vector2d point = (Vector2d)points.get(i);
              innerShapes[n][(i) * 3 + 0] = point.x;
              innerShapes[n][(i) * 3 + 1] = 0;
              innerShapes[n][(i) * 3 + 2] = point.y;
            }
        }

        return innerShapes;
    }

    // Summe der Betraege der Flaecheninhalte aller Polygone
    private static double polygonArea(double[][] polygons) {
       // Shoelace formula on x and z, with the absolute value taken per polygon, so hole outlines
       // add to the total instead of subtracting. A unit square gives 1.
       double area = 0.0;

       for (int n = 0; n < polygons.length; n++) {
          double polyArea = 0.0;
          double[] points = polygons[n];
          int length = points.length/3;

          for (int i = 0; i < length; i++) {
               polyArea += points[i*3]*points[((i+1) % length) *3 + 2];
               polyArea -= points[i*3+2]*points[((i+1) % length) *3];
          }
          area += Math.abs(polyArea/2.);
       }
       return area;
    }

      // gibt frei bleibenden Flaecheninhalt zurueck
      private double freeArea(double width, double height, double[][] polygons) {
        // Rectangle area minus the area the pieces cover.
        return width*height - polygonArea(polygons);
      }

      // gibt frei bleibende Laenge zurueck
      private double freeLength(double length, double[][] polygons) {
            // Subtracts the pieces' area from the value passed in; placeWithSplit passes the found
            // remainder's area.
            return length - polygonArea(polygons);
      }

      /**
       * Negative rests are floored at 0.
       */
      private double leftover(double length, double[][] polygons, boolean crossLane) {
        double freeSpaceLength = length - span(polygons, crossLane);
        double leftover = freeSpaceLength - minRemainder;
        return (leftover < 0)? 0 : leftover;
     }

     /**
      * Extent of all vertices along x, or along z with crossLane, reading every third value from
      * offset 0 or 2. The start bounds of plus and minus 10000 hold only for coordinates inside
      * that range, and empty input gives -20000.
      */
     private static double span(double[][] polygons, boolean crossLane) {
        double min =  10000;
        double max = -10000;
        int offset = crossLane ? 2 : 0;

        for (int n = 0; n < polygons.length; n++) {
           for (int i = 0; i < polygons[n].length; i += 3) {
              if (polygons[n][i + offset] < min) {
                 min = polygons[n][i + offset];
              }
              if (polygons[n][i + offset] > max) {
                 max = polygons[n][i + offset];
              }
           }
        }
        return max-min;
     }

    /**
     * Returns a new region turned by angle about the vertical axis; angle 0 returns the same
     * instance. The layer itself is not touched.
     */
    public static PolygonRegion rotateRegion(PolygonRegion region, double angle) {

        if (angle != 0.0) {
            Matrix4 rotateY =  Matrix4.fromRotation(
             new Vector4f(0, 1, 0, (float)angle));

            double[][][] outlines = region.toArrays();
            Vector3f2 newPoint = null;

            for (int i = 0; i < outlines.length; i++) {
                for (int j = 0; j < outlines[i].length; j++) {
                     newPoint = rotateY.transformPoint(new Vector3f2((float)outlines[i][j][0],
                       0, (float)outlines[i][j][1]));

                     outlines[i][j][0] = newPoint.x;
                     outlines[i][j][1] = newPoint.z;
                }
            }

            return PolygonRegion.fromPolygons(outlines);
        }

        return region;
    }

    /**
     * Turns the region, rebuilds outlines, bounds and innerRegion, and turns startPoint in place;
     * endPoint, refDirection, rotation and totalArea keep their old values.
     */
    public final void rotateLayout(double angle) {

        if (angle != 0.0) {
            Matrix4 rotateY =  Matrix4.fromRotation(
             new Vector4f(0, 1, 0, (float)angle));

            double[][][] outlines = this.region.toArrays();
            Vector3f2 newPoint = null;

            for (int i = 0; i < outlines.length; i++) {
                for (int j = 0; j < outlines[i].length; j++) {
                     newPoint = rotateY.transformPoint(new Vector3f2((float)outlines[i][j][0],
                       0, (float)outlines[i][j][1]));

                     outlines[i][j][0] = newPoint.x;
                     outlines[i][j][1] = newPoint.z;
                }
            }

            this.region = PolygonRegion.fromPolygons(outlines);
            this.outlines = this.region.toArrays();
            bounds = BoundingBox.fromNodes(this.region);
            innerRegion = PolygonRegion.fromPolygon(this.outlines[0]);

            if (this.startPoint != null) {
                 newPoint = rotateY.transformPoint(new Vector3f2((float)this.startPoint.x,
                   0, (float)this.startPoint.y));

                 this.startPoint.x = newPoint.x;
                 this.startPoint.y = newPoint.z;
            }
         }
    }

    /**
     * The edge runs from segment to the next vertex, wrapping to 0; -1 is ignored.
     */
    public final void setRefEdge(int polygonIndex, int segment) {
        if (segment != -1) {
          setReference(polygonIndex, segment, (segment+1) % outlines[polygonIndex].length);
        }
    }

    /**
     * Among the edges running along laneDirection in all outlines, picks the one with an endpoint
     * nearest the cursor's x and z and makes it the reference edge. Nothing changes when no edge
     * qualifies.
     */
    public void snapToEdge(Vector3f2 cursorPos, Vector3f2 laneDirection) {
        Vector crossIndices = findCrossings(laneDirection, true);
        if (crossIndices.size() < 1) {
          return;
        }

        int index = -1;
        int ply = -1;
        // This bound is compared with squared distances, so endpoints farther than about 316 units
        // are never picked; ply and index then stay -1 and setRefEdge ignores them.
        double shortestDist = 100000;

        // Kante mit dem naechstgelegenen Endpunkt suchen
        for (Enumeration e = crossIndices.elements() ; e.hasMoreElements() ;) {
            double[] data = (double[])e.nextElement();
            int segment =  (int)data[0];
            int polygonIndex = (int)data[1];
            int numPoints =  outlines[polygonIndex].length;
            Vector2d p1 = new Vector2d(outlines[polygonIndex][segment][0], outlines[polygonIndex][segment][1]);
            Vector2d p2 = new Vector2d(outlines[polygonIndex][(segment+1) % numPoints][0], outlines[polygonIndex][(segment+1) % numPoints][1]);
            double diffX1 = p1.x - cursorPos.x;
            double diffY1 = p1.y - cursorPos.z;

            double diffX2 = p2.x - cursorPos.x;
            double diffY2 = p2.y - cursorPos.z;

            double dist = Math.min((diffX1*diffX1 + diffY1*diffY1),
                (diffX2*diffX2 + diffY2*diffY2));
            // The strict less-than keeps the earlier, longer edge on ties.
            if (dist < shortestDist) {
                shortestDist = dist;
                index = segment;
                ply = polygonIndex;
            }
        }

        setRefEdge(ply, index);
    }

    /**
     * Does nothing without a region, and logs and keeps the old edge when polygonIndex or indexA
     * is out of range.
     */
    private void setReference(int polygonIndex, int indexA, int indexB) {
        if (this.region == null) {
            return;
        }

        if (outlines.length > polygonIndex && outlines[polygonIndex].length > indexA) {
            Vector3f2 pointA = new Vector3f2((float) outlines[polygonIndex][indexA][0], 0,
             (float) outlines[polygonIndex][indexA][1]);

            Vector3f2 pointB = new Vector3f2((float) outlines[polygonIndex][indexB][0], 0,
             (float) outlines[polygonIndex][indexB][1]);

            Vector3f2 aOuterBPoint = pointB.subtract(pointA);

            // Angles are measured from the negative x axis.
            Vector3f2 yAxis = new Vector3f2(-1.0f, 0.0f, 0.0f);

            double a = Vector3f2.angle(aOuterBPoint, yAxis);
            // An edge pointing along -x gives 0 and one along +x gives pi; for any other edge the
            // sign of the cross product's y chooses between a and 2π minus a, which covers the
            // full circle.
            if (a < 0.001) {
                applyAngle(0);
            } else if (Math.abs(Math.PI - a) < 0.001) {
                applyAngle(Math.PI);
            } else  {
                Vector3f2 cross = Vector3f2.cross(aOuterBPoint.normalize(), yAxis);

                if (cross.y < 0) {
                    applyAngle(a);
                } else {
                    applyAngle(2*Math.PI - a);
                }
            }

            if (Log.isEnabled(8L)) {
              Log.log(8L, "Angle: " + a);
              Log.log(8L, "Ausrichtung: " + angle);
            }

            // The edge indices are stored only after the angle has been applied.
            refPolygon = polygonIndex;
            refSegment = indexA;

        } else {
           Log.log(2L, "Referenzsegment konnte nicht gesetzt werden, da Index zu hoch!");
        }
     }

    /**
     * angleOffset is read on each call, so a change to it takes effect at the next reference edge.
     */
    private void applyAngle(double a) {
        this.angle = a + this.angleOffset;
        this.rotation = Matrix4.fromRotation(
          new Vector4f(0, 1, 0, (float)angle));

        this.rotationTransform = new AffineTransform();
        this.rotationTransform.setToRotation(-this.angle);
    }

    /**
     * Builds one PatternRegion from a flat x, 0, z polygon and, when a browser is present, the
     * matching 3D shape. shapeData is in the unrotated layout frame, and xPos and zPos give the
     * bar's origin for texture coordinates. remainderMode is stored exactly as passed.
     */
    public void addPolygon(double[] shapeData, boolean rotated, int layIndex, int barType,
     int remainderMode, double xPos, double zPos) {
        float[] fs = new float[shapeData.length];

        for (int i = 0; i < fs.length; i++) {
            fs[i] = (float)shapeData[i];
        }

        int length = fs.length/3;

        // Polygongrenzen bestimmen

        BoundingBox poly =  BoundingBox.fromFloats(fs);

        double polyXLength = poly.maxX - poly.minX;
        double polyYLength = poly.maxY - poly.minY;

        Vector2d size = null;

        // size always holds the along-bar extent first and the across extent second.
        if (!rotated) {
            size = new Vector2d(polyXLength, polyYLength);
        } else {
            size = new Vector2d(polyYLength, polyXLength);
        }

        // Each vertex moves away from the box centre by nudgeStep on x and on z; a vertex exactly
        // on the centre moves toward minus.
        if (nudgeEnabled) {
            float centerX = (float)(poly.maxX + poly.minX)/2.0f;
            float centerZ = (float)(poly.maxY + poly.minY)/2.0f;

            for (int i = 0; i < fs.length; i+=3) {
                      if ((fs[i] - centerX) > 0) {
                      fs[i] += nudgeStep;
                      } else {
                      fs[i] -= nudgeStep;
                      }

                      if ((fs[i+2] - centerZ) > 0) {
                      fs[i+2] += nudgeStep;
                      } else {
                      fs[i+2] -= nudgeStep;
                      }
                }
        }

        // Row 0 holds x and row 1 holds z of each vertex, turned into the world orientation when
        // angle is nonzero.
        double[][] shape2d = new double[2][length];

        if (angle != 0) {
            float[] rotatedPoints = rotation.transformPoints(fs);
            for (int i = 0; i < length; i++) {
                  shape2d[0][i] = rotatedPoints[i * 3 + 0];
                  shape2d[1][i] = rotatedPoints[i * 3 + 2];
            }
        } else {
             for (int i = 0; i < length; i++) {
                  shape2d[0][i] = fs[i * 3 + 0];
                  shape2d[1][i] = fs[i * 3 + 2];
            }
        }


        // Slots 0 and 1 give 32, or 4 and 2 with altStyle; slot 2 gives 1; roundFlag adds bit 8.
        int flags = 32;


        switch(barType) {
            case 0:

                if (altStyle) {
                    flags = 4;
                } else {
                    flags = 32;
                }
                break;
            case 1:

                if (altStyle) {
                    flags = 2;
                } else {
                    flags = 32;
                }
                break;
            case 2:
                  flags = 1;
                break;
            default:
                break;
        }

        if (roundFlag) {
          flags |= 8;
        }

        String texUrl = barNames[barType][layIndex];


        // Unrotated bars get u running across the bar from 1 at zPos to 0 at zPos plus width, and
        // v running along it from 0 at xPos to 1 at xPos plus length. With width 0.07 and length
        // 0.5 at (1, 0), vertex (1.5, 0.07) gives u 0 and v 1. Nudged vertices fall slightly
        // outside 0 to 1.
        float[][] texCoords = new float[2][length];

        if (!rotated) {
            for (int i = 0; i < length; i++) {
              texCoords[0][i] = ((float)barWidth[barType]
                - (fs[(i) * 3 + 2] - (float)zPos))/(float)barWidth[barType];
              texCoords[1][i] = (fs[(i) * 3 + 0] - (float)xPos)/(float)barLength[barType];
            }
        } else {
            for (int i = 0; i < length; i++) {
              texCoords[0][i] = (fs[(i) * 3 + 0] - (float)xPos)/(float)barWidth[barType];
              texCoords[1][i] = (fs[(i) * 3 + 2] - (float)zPos)/(float)barLength[barType];
            }
        }

        // Stab erzeugen
        PatternRegion bar = new PatternRegion(typeNames[barType], size,  shape2d,
         barColors[barType], flags, remainderMode, texUrl, texCoords, null, this.item);

        // Darstellungskoordinaten hinzufuegen
        drawables.addElement(bar);

        drawnItems.addElement(bar);

        // Stab hinzufuegen
        if (browser != null) {
            // Receives fs after nudging, and may change it further.
            addBarGeometry(barType, layIndex, rotated, fs, poly, xPos, zPos);
        }

    }

    /**
     * Builds a face set for one polygon with coordinates, indices, texture coordinates and, when a
     * sketch is set, overlay coordinates, then appends the shape to shapes. fs is in the unrotated
     * frame, unlike the 2D data in addPolygon.
     */
    private void addBarGeometry(int barType, int layIndex, boolean rotated, float[] fs,
     BoundingBox poly, double xPos, double zPos) {

      int length = fs.length/3;
      ShapeNode builder = browser.createShape();
      FaceSetAccessor  geometryBuilder = browser.createIndexedFaceSet();

      builder.setGeometry(geometryBuilder);

      // Stabtyp festlegen
      builder.setAppearance(BarLayout.fillFactory.create(barSets[barType], layIndex));

      // Nudging ggf.
      if (!nudgeEnabled) {
          float centerX = (float)(poly.maxX + poly.minX)/2.0f;
          float centerZ = (float)(poly.maxY + poly.minY)/2.0f;

          for (int i = 0; i < fs.length; i+=3) {
                if ((fs[i] - centerX) > 0) {
                  fs[i] += 0.0005f;
                } else {
                  fs[i] -= 0.0005f;
                }

                if ((fs[i+2] - centerZ) > 0) {
                  fs[i+2] += 0.0005f;
                } else {
                  fs[i+2] -= 0.0005f;
                }
          }
      }

      FloatArrayHolder coordBuilder;
      coordBuilder = browser.createCoordinate();

      coordBuilder.setValues(fs);

      geometryBuilder.setCoord(coordBuilder);


      // One index per vertex in order, followed by the -1 that closes the face.
      int[] index = new int[length + 1 /* plus polygondelimiter */];

      index[index.length - 1] = -1;  // delimiter hinten anhaengen

      for (int i = 0; i < index.length - 1; i++) {
        index[i] = i;
      }

      // Polygon kann konkav sein, deswegen in Indexgruppen aufteilen
      int[][] indices = Util3D.splitIndexGroups(index);

      float[][][] triangles;
      float[][] coordinates = Util3D.toTuples(fs, 3);


      // Gathers the vertex tuples of each index group for the concavity test.
      triangles = Util3D.gatherByIndices(coordinates, indices);

      // Every group shares this one normal data array.
      float[] normalV = {0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f};
      float[][] normalE = new float[indices.length][];
      for (int i = 0; i < indices.length; i++) {
            normalE[i] = normalV;
      }


      int[] selectOrder;


      // Geht es um konkave Polygone ?
      if (Util3D.hasBackFacingFace(triangles, normalE)) {
          if (Log.isEnabled(8L)) {
            Log.log(8L, "Polygon ist konkav !");
          }

          // Triangulates the groups and maps the triangle indices back onto the vertex list.
          int[][][] tris = Util3D.triangulateAll(triangles, normalE);
          int[][] polesIndices = Util3D.remapTriangulation(indices, tris);

          selectOrder = Util3D.joinIndexGroups(polesIndices);
      } else {
          // Otherwise each group is turned into a fan of indices.
          selectOrder = Util3D.triangleFanToIndices(indices);
      }

      // selectOrder is reused as the texture coordinate index below, so coordinates and texture
      // coordinates stay aligned.
      geometryBuilder.setCoordIndex(selectOrder);

      // Texturkoordinaten
      FloatArrayNode texCoodinateBuilder;
      texCoodinateBuilder = browser.createTextureCoordinate();

      float[] texCoordinates = new float[2 * length];

      // Same u and v mapping as in addPolygon, computed from this method's fs.
      if (!rotated) {
          for (int i = 0; i < length; i++) {
            texCoordinates[(i) * 2 + 0] = ((float)barWidth[barType] -
              (fs[(i) * 3 + 2] - (float)zPos))/(float)barWidth[barType];
            texCoordinates[(i) * 2 + 1] = (fs[(i) * 3 + 0] - (float)xPos)/(float)barLength[barType];
          }
      } else {
          for (int i = 0; i < length; i++) {
            texCoordinates[(i) * 2 + 0] = (fs[(i) * 3 + 0] - (float)xPos)
              /(float)barWidth[barType];
            texCoordinates[(i) * 2 + 1] = (fs[(i) * 3 + 2] - (float)zPos)
              /(float)barLength[barType];
          }
      }

    // Clamping happens only when Limits.min is positive.
    if (Limits.min > 0) {
        // Texturkoordinaten auf den Bereich begrenzen
        for (int i = 0; i < texCoordinates.length; i++) {
             if (texCoordinates[i] < Limits.min)  {
                 texCoordinates[i] = Limits.min;
             } else if (texCoordinates[i] > Limits.max)  {
                 texCoordinates[i] = Limits.max;
             }
        }
    }

      texCoodinateBuilder.setValues(texCoordinates);
      geometryBuilder.setTexCoord(texCoodinateBuilder);

      // dieselben Indizes auch fuer die Overlay-Texturkoordinaten
      geometryBuilder.setTexCoordIndex(selectOrder);

      if (sketch != null) {

       // Overlaytexturkoordinaten aus der Skizze

       FloatArrayNode sketchTextureCoordAppearance = browser.createTextureCoordinate();

       float[] sketchTexCoordinates = new float[2 * length];

       Bounds3D vp = sketch.viewport;

       float offsetX = (float)vp.x;
       float offsetZ = (float)vp.z;
       float  width = (float)vp.width;
       float  height = (float)vp.height;

       // Overlay coordinates use the rotated positions relative to the sketch viewport, with z
       // flipped.
       if (angle != 0) {
           fs = rotation.transformPoints(fs);
       }

       for(int i = 0; i < length; i++) {
             sketchTexCoordinates[i * 2 + 0] = (fs[i * 3 + 0]-offsetX)/width;
             sketchTexCoordinates[i * 2 + 1] = -(fs[i * 3 + 2]-offsetZ)/height;
       }

       int remidx2d = 0;
       // Sized for three pairs per four indices, which fits index lists of triangles each closed
       // by -1; coordinates are expanded per index in selectOrder order, skipping each -1.
       float[] texCoor2D = new float[selectOrder.length * 2 * 3/4];
        for (int i = 0; i < selectOrder.length; i++) {
            if (selectOrder[i]!= -1) {
                texCoor2D[remidx2d * 2 + 0] = sketchTexCoordinates[selectOrder[i] * 2 + 0];
                texCoor2D[remidx2d * 2 + 1] = sketchTexCoordinates[selectOrder[i] * 2 + 1];
                remidx2d++;
            }
        }

       sketchTextureCoordAppearance.setValues(texCoor2D);

       geometryBuilder.setTexCoordLight(sketchTextureCoordAppearance);

      }



      shapes.addElement(builder);
    }

    /**
     * Places a full-length bar with a random item and sentinel space 4. Results 0 and 2 count the
     * slot, results 1 and 3 leave barCounts unchanged, and any other value returns null.
     */
    public final BarRemainder addWholeBar(double xPos, double zPos, boolean crossLane,
     int barType, int remainderMode) {
        if (Log.isEnabled(8L)) {
          Log.log(8L, "\n************ add whole bar at (xPos, zPos): "
           + (float) xPos + ", " + (float) zPos);
        }

        // Stab voller Laenge einsetzen
        BarRemainder placeResult = placeBar(xPos, zPos, barLength[barType],
         crossLane, -1, barType, remainderMode, 4);

        switch (placeResult.barAdded) {
            case 0:
                // Staebchen erfolgreich eingesetzt, setzt jetzt zaehler
                barCounts[barType]++;
                if (Log.isEnabled(8L)) {
                  Log.log(8L, "    Bar added");
                }
                return placeResult;
            case 1:
                // passt nicht, daher nicht eingesetzt, zaehlt hierbei nicht mit
                if (Log.isEnabled(8L)) {
                   Log.log(8L, "    Bar not added");
                }
                return placeResult;
            case 2:
                // Staebchen erfolgreich teilweise eingesetzt, setzt jetzt zaehler
                barCounts[barType]++;
                return placeResult;
            case 3:
                return placeResult;
            default:
                return null;
        }
    }

  /**
   * complete returns true without any test. Otherwise the rectangle spanning rxPos to boundEdge on
   * x and rzPos to rzlenPos on z is free when combine with mode 2 returns null.
   */
  public final boolean isFree(double rxPos, double rzPos, double rzlenPos,
   double  boundEdge, boolean complete) {

    PolygonRegion barPoly;
    PolygonRegion combined;

    if (complete) {
        return true;
    }

    double[][] shape2d = null;

    shape2d = new double[][] {
      {rxPos, rzPos},
      {rxPos, rzlenPos},
      {boundEdge, rzlenPos},
      {boundEdge, rzPos},
    };

    barPoly = PolygonRegion.fromPolygon(shape2d);

    combined = PolygonRegion.combine(barPoly, region, 2);

    if (combined == null) {
          return true;
    } else {
          return false;
    }
  }

    /**
     * Uses a stored remainder of at least about 0.01 when the list has one, else a full bar in
     * mode 1. Returns the length tried: the bar length for a full bar even when nothing fitted, or
     * the remainder's usable length.
     */
    public final double addBarOrRemainder(double xPos, double zPos, boolean crossLane,
     int barType) {
        if (Log.isEnabled(8L)) {
          Log.log(8L,
           "\n************ add whole bar or bar of remainder list at (xPos, zPos): "
           +(float)xPos + ", " + (float)zPos);
        }
        BarRemainder placeResult = null;
        // The float literal widens to 0.009999999776, just under 0.01.
        double minLength = 0.01f;

        // Suche nach passendem Rest

        placeResult = remainders.takeReminder(barType, minLength, -1.0, true, 0);

        if (placeResult == null) {
            // kein Rest vorhanden: Stab voller Laenge einsetzen

            if (Log.isEnabled(8L)) {
              Log.log(8L, "kein Remainder da, benutze ganzes St\u00fcck");
            }

            double minStickLength = barLength[barType];
            placeResult = placeBar(xPos, zPos, minStickLength, crossLane, -1, barType,
             1, 4);

            switch (placeResult.barAdded) {
                case 0:
                    // Staebchen erfolgreich eingesetzt, setzt jetzt zaehler
                    barCounts[barType]++;

                    if (Log.isEnabled(8L)) {
                        Log.log(8L, "   Bar added, quantity: " +  barCounts[barType]);
                    }

                    break;
                case 1:
                    // passt nicht, daher nicht eingesetzt, zaehlt hierbei nicht mit
                    if (Log.isEnabled(8L)) {
                      Log.log(8L, "   Bar not added");
                    }

                    break;
                case 2:
                    // Staebchen erfolgreich teilweise eingesetzt, setzt jetzt zaehler
                    barCounts[barType]++;
                    if (Log.isEnabled(8L)) {
                        Log.log(8L,
                            "   Bar partly added, quantity: " +  barCounts[barType]);
                    }
                    break;
                case 3:
                    if (Log.isEnabled(8L)) {
                      Log.log(8L, "   Remainder from remainder list added");
                    }
                    break;
                default:
                    break;
            }

            return minStickLength;
        } else {
            if (Log.isEnabled(8L)) {
              Log.log(8L, "Benutze Restst\u00fcck: "+placeResult);
            }

            double newLength = placeResult.usableRemainder;

            // Space 2 marks the pieces as remainder pieces; barCounts does not change on this
            // path.
            BarRemainder remainderResult = placeBar(xPos, zPos, newLength, crossLane, -1, barType,
             1, 2);

            // nicht eingefuegtes Reststueck zurueck in die Restliste
            if  (remainderResult.barAdded == 1) {
                if (Log.isEnabled(8L)) {
                  Log.log(8L, "Restst\u00fcck konnte nicht eingef\u00fcgt werden");
                }
                // A remainder that did not fit goes back to the list as it was; a partly fitting
                // one is not returned here, since placeBar in mode 1 books its own rest.
                remainders.addReminder(placeResult);
            }
            return newLength;
        }
    }

    /**
     * Returns null without a browser. Each element of shapes is cast to TypedNamed, so every entry
     * must be one.
     */
    public final TransformNode2 toModel(double rotAngle) {
        TransformNode2 layout = null;

        if (browser != null) {
            layout = browser.createTransform();

             if (rotAngle != 0.0) {
                 layout.setRotation(new Vector4f(0, 1, 0, (float)rotAngle));
             }

            TypedNamed[] shapeElements = new TypedNamed[shapes.size()];
            for (int i = 0; i < shapes.size(); i++) {
               shapeElements[i] = (TypedNamed) shapes.elementAt(i);
            }


            layout.setChildren(shapeElements);

            // Markierung des Startpunkts
            if (hasCap) {
               layout.addChild(buildBarMarker());
             }
        }

        return layout;
    }

  /**
   * Two open polylines at startPoint, raised by one 400th of the bounds' largest extent: one runs
   * from z minus cap through the point to x plus cap, the other from x minus cap through the point
   * to z plus cap, and each arm is half a slot 0 bar width long. startPoint must be set.
   */
  private ShapeNode buildBarMarker() {
      ShapeNode shape = browser.createShape();

      FaceSetAccessor fs = browser.createIndexedFaceSet();
      // Not solid, so the marker shows from either side.
      fs.setSolid(false);
      shape.setGeometry(fs);

      BoundaryHolder appearance = browser.createAppearance();

      shape.setAppearance(appearance);


      ColoredItem barAppearance = browser.createMaterial();

      barAppearance.setFillColor(new Color(255, 0, 0));
      barAppearance.setLineColor(new Color(255, 0, 0));

      appearance.setMaterial(barAppearance);

      float capSize = (float)barWidth[0]/2;
      float height = (float)bounds.maxExtent()/400;

      float[] fs2 = new float[] {(float)startPoint.x, height,
        (float)startPoint.y - capSize,
         (float)startPoint.x, height, (float)startPoint.y,
         (float)startPoint.x + capSize, height, (float)startPoint.y,
         (float)startPoint.x, height, (float)startPoint.y,
         (float)startPoint.x - capSize, height, (float)startPoint.y,
         (float)startPoint.x, height, (float)startPoint.y + capSize};

      FloatArrayHolder coordBuilder = browser.createCoordinate();

      coordBuilder.setValues(fs2);

      fs.setCoord(coordBuilder);


      int[] index = new int[]{0, 1, 2, -1 /* plus polygondelimiter */,
                          3, 4, 5, -1};

      fs.setCoordIndex(index);

      return shape;
  }
}
