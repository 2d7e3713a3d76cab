package com.belretra.eroom;

import com.belretra.eroom.command.AddFloorCmd;
import com.belretra.unit.UnitValue;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.KeyValuePair;
import com.belretra.util.Log;
import com.belretra.xml.XMLWriter;

import esign.AffineTransform2D;
import esign.AngleUnit;
import esign.Bounds3D;
import esign.DoubleRectangle;
import esign.LengthUnits;
import esign.OutlineBuilder;
import esign.Vector2d;
import esign.Vector3f2;
import esign.Vector4f;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A wall of the room, given by two end points.
 * <p><b>Representation</b>
 * <table>
 * <tr><td><b>Tag name</b></td><td><i>Wall</i></td></tr>
 * <tr><td><b>Attributes</b></td><td>
 *  <table>
 *  <tr><td><b>left</b></td><td>
 *    Tag ID of the left Wall attached to this Wall
 *  </td></tr>
 *  <tr><td><b>right</b></td><td>
 *    Tag ID of the right Wall attached to this Wall
 *  </td></tr>
 *  <tr><td><b>x1</b></td><td>
 *    Point1 x coordinate
 *  </td></tr>
 *  <tr><td><b>y1</b></td><td>
 *    Point1 y coordinate
 *  </td></tr>
 *  <tr><td><b>x2</b></td><td>
 *    Vector2d x coordinate
 *  </td></tr>
 *  <tr><td><b>y2</b></td><td>
 *    Vector2d y coordinate
 *  </td></tr>
 *  <tr><td><b>height</b></td><td>
 *    Wall height
 *  </td></tr>
 *  </table>
 * </td></tr>
 * <tr><td><b>Children</b></td><td>
 *   <ul>
 *   <li><font color="#3333ff">WallComponent</font>
 *   </ul>
 * </td></tr>
 * </table>
 */

public class Wall extends RoomObject implements Standalone {

    /**
     * Coordinates of the start and end points of this <code>Wall</code>
     */
    public Vector2d[] endPoints = new Vector2d[2];

    /**
     * End points sent to the user;
     * just to avoid extra instantiations
     */
    public Vector pointsCache = new Vector();

    /**
     * Vector that describes the <code>Wall</code> direction
     */
    public Vector2d direction = new Vector2d();

    /**
     * Left and right neighbour <code>Wall</code>s
     */
    public Wall[] neighbours = new Wall[2];

    /**
     * Parsed neighbour information
     */
    private int
        leftNeighbourId = -1, rightNeighbourId = -1;

    /**
     * Polygon that describes the <code>Wall</code> outline
     */
    public double[][] wallPolygon;

    /**
     * wallPolygon, translated into wall's local coordinate system
     */
    public double[][] localWallPolygon = new double[2][4];

    /**
     * Wall transformation matrix to rotate and translate the wall
     */
    public AffineTransform2D transform = new AffineTransform2D();

    /**
     * inverse of transform
     */
    public AffineTransform2D inverseTransform = new AffineTransform2D();

    /**
     * Wall rotation
     */
    public Vector4f rotation = new Vector4f(0, 1, 0, 0);

    /**
     * Wall translation
     */
    public Vector3f2 translation = new Vector3f2(0, 0, 0);

    /**
     * Angle between this and previous <code>Wall</code>
     */
    public double angle;

    /**
     * Height of the <code>Wall</code>
     */
    private double height = 2.3;

    /**
     * Depth of the <code>Wall</code>
     */
    private double depth = 0.2;

    /**
     * Wall width
     */
    private double width = -1;

    /**
     * Is <code>Wall</code> fixed flag
     */
    public boolean fixed = false;

    /**
     * Texture file name of the <code>Wall</code> front image
     */
    private String frontTexture = null;

    /**
     * Color of the <code>Wall</code> front side
     */
    private Color frontColor = Color.white;

    /**
     * Vector of <code>WallComponent</code>'s.
     */
    private Vector wallComponents = new Vector();

    /**
     * Floor that corresponds to this Wall
     */
    public Floor floor;

    /**
     * Command that adds a new <code>Floor</code> to the room.
     */
    public AddFloorCmd addFloorCmd = new AddFloorCmd(this);

    /**
     * Vector of front texture images
     */
    public Vector frontTextures = new Vector();

    /**
     * Listener to wall changes
     */
    public WallListener wallListener = null;

    /**
     * Index of the selected end point
     */
    private int selectedPoint = 0;

    /**
     * Buffer returned by getDepthCoords().
     */
    public double[] depthCoords = new double[2];

    /**
     * Values reported by the introspected parameters
     */
     public UnitValue positionXValue = new UnitValue(LengthUnits.getUnitSystem());
     public UnitValue positionYValue = new UnitValue(LengthUnits.getUnitSystem());
     public UnitValue widthValue = new UnitValue(LengthUnits.getUnitSystem());
     /**
      * Reused by setWidth for one point, first in local and then in plan coordinates.
      */
     private double[][] scratchPoint = new double[2][1];
     public UnitValue angleValue = new UnitValue(AngleUnit.getUnitSystem());
     public UnitValue heightValue = new UnitValue(LengthUnits.getUnitSystem());
     public UnitValue depthValue = new UnitValue(LengthUnits.getUnitSystem());

    /**
     * Constructs an empty <code>Wall</code>
     */

    public Wall() {
        // Try to load defaults
        String prop;

        // Configured defaults override the built-in height 2.3 and depth 0.2. A malformed number
        // throws NumberFormatException.
        if ( (prop = ApplicationConfig.getProperty("Wall.height")) != null) {
            height = Double.valueOf(prop).doubleValue();
        }
        if ( (prop = ApplicationConfig.getProperty("Wall.depth")) != null) {
            depth = Double.valueOf(prop).doubleValue();
        }
        if ((prop = ApplicationConfig.getProperty("Wall.frontTexture")) != null) {
            frontTexture = new String(prop);
        }
        Color color;
        if ((color = ApplicationConfig.getColorProperty("Wall.frontColor")) != null) {
            frontColor = color;
        }
        // The initial wall runs 10 units from the origin along y, so updateGeometry starts from a
        // non-zero length.
        endPoints[0] = new Vector2d(0, 0);
        endPoints[1] = new Vector2d(0, 10);

        // build the polygon representation
        updateGeometry(false, false, null);

        // The first texture loaded becomes the default when none is configured.
        loadTextures("media/wall/finery", localize("Finery"));
        loadTextures("media/wall/wallpaper", localize("Wallpaper"));
        loadTextures("media/wall/clinker", localize("Clinker"));
        if (frontTexture == null && !frontTextures.isEmpty()) {
            frontTexture = ((KeyValuePair)frontTextures.elementAt(0)).key.toString();
        }

        ParameterGroup group;
        group = new ParameterGroup("SizeGroup", 1);
        group.setPrefix("Wall.param.");
        group.setControllType(2);

        parameters.add(group);
        group.add(new Parameter("PositionX"));
        group.add(new Parameter("PositionY"));
        group.add(new Parameter("Width"));
        group.add(new Parameter("Angle"));
        group.add(new Parameter("Height"));
        group.add(new Parameter("Depth"));
        group.add(new Parameter("Fixed"));

        group = new ParameterGroup("LookGroup", 1);
        group.setPrefix("Wall.param.");
        group.setControllType(1);

        parameters.add(group);
        group.add(new Parameter("FrontTextures"));
        group.add(new Parameter("FrontColor"));
    }

    /**
     * Adds files from a given directory to a texture list
     *
     * @param dirName a directory to load textures from
     * @param type a texture descriptor to add
     */
    private void loadTextures(String dirName, String type) {
        // File.list() returns null when the path is not a readable directory, and its entries come
        // in no guaranteed order. That order decides which texture becomes the default.
        String[] children = new File(dirName).list();
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i++) {
            KeyValuePair pair = new KeyValuePair(dirName + "/" + children[i], type);
            frontTextures.addElement(pair);
        }
    }
    //////////////////
    // Overriding   //
    //////////////////

    /**
     * Returns the XML tag name corresponding to Wall class.
     *
     * @return String representing the XML tag name corresponding to Wall
     */

    @Override
    public String getXMLTagName() {
        return "Wall";
    }

    /**
     * Overridden to add height of this wall
     * to the dimension computed by the parent
     *
     * @return 3D bounds of the <code>Wall</code>
     */

    @Override
    public Bounds3D getBounds() {
        // The plan outline lies in x/y. Here plan y becomes 3D z, and the plan extent in y becomes
        // depth. The wall height becomes the vertical size, with the base at 0.
        Bounds3D bounds;
        bounds = toBounds(wallPolygon);
        bounds.z = bounds.y;
        bounds.y = 0;
        bounds.depth = bounds.height;
        bounds.height = height;
        return bounds;
    }

    public WallListener getWallListener() {
        return wallListener;
    }
    public void setWallListener(WallListener wallListener) {
        this.wallListener = wallListener;
    }

    public AddFloorCmd getAddFloorCmd() {
        return addFloorCmd;
    }

    public void setAddFloorCmd(AddFloorCmd addFloorCmd) {
        this.addFloorCmd = addFloorCmd;
    }
    ////////////////////////
    // Method summary     //
    ////////////////////////
    /**
     * Called when a wall group is closed.
     *
     * @param direction orientation of the group as returned by isClosedGroup(), 0 if open
     */
    public void convertWallGroup(double direction) {
        // The walk follows right neighbours and stops at an open end or back at this wall, so each
        // wall is visited once. updateGeometry(true, ...) lets each wall rebuild its left
        // neighbour too, since the depth side depends on the group's orientation.
        Wall w = this;
        do {
            w.updateGeometry(true, false, null);
            Enumeration en = w.wallComponents.elements();
            while (en.hasMoreElements()) {
                ((WallComponent) en.nextElement()).update();
            }
            if (direction != 0) {
                // flip dimensioning lines at the default distance to the group's side
                en = w.dimensioningLines.elements();
                while (en.hasMoreElements()) {
                    DimensioningLine dl =
                        (DimensioningLine) en.nextElement();
                    double distance = dl.getDistanceInternal();
                    // Only lines whose distance is exactly -0.4 are considered; any other distance
                    // is kept. With direction > 0 such a line becomes 0.4.
                    if (distance != -0.4) {
                        continue;
                    }
                    if (distance < 0 && direction > 0
                        || distance > 0 && direction < 0) {
                        dl.setDistanceInternal(-distance);
                    }
                }
            }
        } while ((w = (Wall) w.getNeighbour(1)) != null && w != this);
    }

    /**
     * Builds the four corners of the untrimmed outline around the axis from endPoints[0] to
     * endPoints[1]. In an open group the depth is split evenly on both sides. In a closed group
     * the whole depth goes to one side, chosen by the sign of isClosedGroup(). Example: axis (0,0)
     * to (0,10), depth 0.2, open group: the x offset is 0.1, so the corners are (-0.1,0), (0.1,0),
     * (0.1,10), (-0.1,10).
     */
    public double[][] createSimpleWallPolygon() {
        // Convert wall to polygon shape.
        double closed = isClosedGroup();
        double leftDx = 0, leftDy = 0, rightDx = 0, rightDy = 0;
        double half = depth;

        // With zero width the offsets stay 0 and all four corners lie on the axis.
        if (width != 0) {
            if (closed == 0) {
                half = half / 2;
                rightDy = leftDy = half * direction.x / width;
                rightDx = leftDx = half * direction.y / width;
            } else if (closed > 0) {
                leftDy = depth * direction.x / width;
                leftDx = depth * direction.y / width;
            } else {
                rightDy = depth * direction.x / width;
                rightDx = depth * direction.y / width;
            }
        }

        return new double[][] {
            // corners offset to the left and right of the wall axis
            {
            endPoints[0].x - leftDx, // 0
                endPoints[0].x + rightDx, // 1
                endPoints[1].x + rightDx, // 2
                endPoints[1].x - leftDx, // 3
                },
            {
                endPoints[0].y + leftDy, // 0
                endPoints[0].y - rightDy, // 1
                endPoints[1].y - rightDy, // 2
                endPoints[1].y + leftDy, // 3
            }};
    }

    /**
     * Updates geometrics and notifies representations
     */
    public final void updateGeometry(boolean updateLeft, boolean updateRight, Wall caller) {
        direction.x = endPoints[1].x - endPoints[0].x;
        direction.y = endPoints[1].y - endPoints[0].y;

        double widthSquared = direction.x * direction.x + direction.y * direction.y;

        if (widthSquared < 0) { // Why, pretty please?
            width = 0;
        } else {
            width = Math.sqrt(widthSquared);
        }

        // A zero-length wall keeps the previous transform, inverse and rotation, since no unit
        // axis can be formed.
        if (width != 0) {
            double rX = direction.x / width;
            double rY = direction.y / width;

            // Rotation by the unit axis (rX, rY) plus translation to endPoints[0]. setWidth places
            // points along the wall through this transform.
            transform.setTransform(rX, rY, -rY, rX, endPoints[0].x, endPoints[0].y);
            inverseTransform = transform.createInverse();

            // Example: axis (0,10) gives rX 0, rY 1 and alpha -π/2; axis (10,0) gives alpha 0.
            if (rY < 0) {
                rotation.alpha = (float) Math.acos(rX);
            } else {
                rotation.alpha =  (float) -Math.acos(rX);
            }
        }
        translation.x = (float) endPoints[0].x;
        translation.z = (float) endPoints[0].y;

        wallPolygon = createSimpleWallPolygon();

        // trim neighbour walls depending on angles to other walls
        if (neighbours[0] != null) {
            if (updateLeft) // Updating to show that a neighbour changed geometry.
                {
                // With updateLeft the neighbour first rebuilds its own outline. Passing this as
                // caller stops it from refreshing this wall, which is still mid-update, and from
                // refreshing itself before the trim below.
                neighbours[0].updateGeometry(false, false, this);
            }
            // Trimming cuts both outlines at the shared corner. The left neighbour's polygon goes
            // first and this wall's second; the right side mirrors that order. Both results are
            // written back, so the neighbour's wallPolygon changes here too.
            double[][][] trimmed = OutlineBuilder.trimCurves(
                neighbours[0].getWallPolygon(), wallPolygon);
            neighbours[0].wallPolygon = trimmed[0];
            wallPolygon = trimmed[1];
            // A wall equal to caller is left for the caller's own update to refresh.
            if (neighbours[0] != caller) {
                neighbours[0].recomputeLocalPolygon();
                neighbours[0].updateRepresentations();
            }
            // angle depends on both directions, so it is recomputed whenever a left neighbour
            // exists.
            updateAngle();
        }
        if (neighbours[1] != null) {
            if (updateRight) // Updating to show that a neighbour changed geometry.
                {
                neighbours[1].updateGeometry(false, false, this);
            }
            double[][][] trimmed = OutlineBuilder.trimCurves(
                wallPolygon, neighbours[1].getWallPolygon());
            wallPolygon = trimmed[0];
            neighbours[1].wallPolygon = trimmed[1];
            if (neighbours[1] != caller) {
                neighbours[1].recomputeLocalPolygon();
                neighbours[1].updateRepresentations();
            }
        }

        // Only a top-level call (caller null) refreshes this wall's local polygon, representations
        // and floor. setPoint passes this as caller, so it skips them and refreshes only the
        // neighbours.
        if (caller == null) {
            recomputeLocalPolygon();
            updateRepresentations();
            if (floor != null) {
                floor.update();
            }
        }

        updateDimensioningLines();
        for (int i = 0; i < wallComponents.size(); i++) {
            ((WallComponent) wallComponents.elementAt(i)).updateDimensioningLines();
        }
    }

    /**
     * Computes the angle between the left neighbour and this wall
     */

    public final void updateAngle() {
        // The dot product over the product of both lengths is the cosine between the two
        // directions. Clamping to [-1, 1] keeps acos defined when rounding pushes it just out of
        // range.
        double cosA = neighbours[0].direction.x * direction.x +
            neighbours[0].direction.y * direction.y;
        double scal = neighbours[0].width * width;

        // If either wall has zero length, angle keeps its previous value.
        if (scal == 0) {
            return;
        }

        cosA /= scal;

        if (cosA > 1) {
            cosA = 1;
        } else if (cosA < -1) {
            cosA = -1;
        }

        // The sign of the cross product picks the turn direction. Example: neighbour direction
        // (10,0) and this (0,10) give cosine 0 and cross -100, so angle = -π + π/2 = -π/2. A
        // straight continuation gives cosine 1 and angle -π.
        double qz = neighbours[0].direction.y * direction.x -
            neighbours[0].direction.x * direction.y;

        if (qz > 0) {
            angle = Math.PI - Math.acos(cosA);
        } else {
            angle = -Math.PI + Math.acos(cosA);
        }

        return;
    }

    public void recomputeLocalPolygon() {
        // Needs wallPolygon and inverseTransform to be current; updateGeometry calls it after
        // trimming.
        inverseTransform.transform(wallPolygon, 0, localWallPolygon, 0, wallPolygon[0].length);
    }

    public AffineTransform2D getTransform() {
        return transform;
    }

    /**
     * Transforms a point into the local coordinate system of this wall.
     */

    public double[][] getLocalPoint(double x, double y) {
        // Returns a new 2×1 array holding the local x in point[0][0] and the local y in
        // point[1][0].
        double[][] point = {{x}, {y}};
        inverseTransform.transform(point, 0, point, 0, 1);
        return point;
    }

    public boolean isFixed(int i) {
        // Non-obvious implementation:
        // if either this wall is fixed, or the corner neighbour,
        // the corner is fixed.
        if (!fixed && !(neighbours[i] != null && neighbours[i].fixed)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reports the current <code>Wall</code> rotation
     */

    public double getAngle(boolean use3Drotation) {
        // Without 3D rotation the corner angle is moved into [0, 2π). In a negative group it is
        // then given as the negative complement; for example π/2 becomes -3π/2.
        double angl;
        if (use3Drotation) {
            angl = rotation.alpha;
        } else {
            angl = angle;
            if (angl < 0) {
                angl += 2 * Math.PI;
            }
            if (isClosedGroup() < 0) {
                angl = -(2 * Math.PI - angl);
            }
        }
        return angl;
    }

    public Vector4f getRotation() {
        return rotation;
    }

    /**
     * Reports the current translation vector
     *
     * @return Vector3f2 containing the <code>Wall</code> translation
     */

    public Vector3f2 getTranslation() {
        return translation;
    }

    /**
     * Reports the current <code>Wall</code> width
     *
     * @return <code>Wall</code> width
     */

    public double getWidthInternal() {
        return width;
    }

    /**
     * Reports the current <code>Wall</code> height
     *
     * @return <code>Wall</code> height
     */

    public double getHeightInternal() {
        return height;
    }

    /**
     * Reports the current <code>Wall</code> depth
     *
     * @return <code>Wall</code> depth
     */

    public double getDepthInternal() {
        return depth;
    }

    /**
     * Reports the current <code>Wall</code> depth coords.
     * These are <0 or 0 for outside, >0 for inside
     * @return 2-length array of coords for poligon outline.
     * The coords can be used as parameters to WallComponent.getNichePoints()
     */

    public double[] getDepthCoords() {
        // Same side rule as createSimpleWallPolygon. An open group gives [-depth/2, depth/2], a
        // positive group [0, depth] and a negative group [-depth, 0]. The result is the
        // depthCoords field itself, refilled on every call.
        double closed = isClosedGroup();
        depthCoords[0] = 0;
        depthCoords[1] = 0;
        double half = depth;

        if (closed == 0) {
            half = half / 2;
            depthCoords[0] = -half;
            depthCoords[1] = half;
        } else if (closed > 0) {
            depthCoords[1] = depth;
        } else {
            depthCoords[0] = -depth;
        }
        return depthCoords;
    }

    /**
     * Reports the back texture
     *
     * @return Back texture
     */

    public String getBackTexture() {
        return null;
    }

    /**
     * Reports the front texture
     *
     * @return Front texture
     */

    public String getFrontTexture() {
        return frontTexture;
    }

    /**
     * Reports <code>Floor</code> of this <code>Wall</code>
     *
     * @return current <code>Floor</code>
     */

    public Floor getFloor() {
        return floor;
    }

    /**
     * Sets the <code>Floor</code> of this <code>Wall</code> and its group
     *
     * @param floor the new current <code>Floor</code>
     */

    public void setFloor(Floor floor) {
        Wall w = this;
        do {
            w.floor = floor;
        } while ((w = (Wall) w.getNeighbour(1)) != null && w != this);
    }

    /**
     * Checks a WallComponent against overlapping WallComponent's.
     * Checks fit in both x and y direction.
     *
     * @return true if componet can be added to wall.
     */
    public boolean checkComponentConstraints(WallComponent component) {
        // The component must lie within [0, width] by [0, height] of the wall front. Against other
        // components only x ranges count, and touching edges count as overlap.
        double x1 = component.frontShape.x;
        double x2 = x1 + component.frontShape.width;
        double y1 = component.frontShape.y;
        double y2 = y1 + component.frontShape.height;

        if (x1 < 0 || x2 > width
            || y1 < 0 || y2 > height) {
            return false;
        }

         for (int i = 0; i < wallComponents.size(); i++) {
             WallComponent c = (WallComponent)wallComponents.elementAt(i);
             if (c == component) {
                 continue;
             }
             // A component starting right of x2 cannot overlap. Any other component whose right
             // edge reaches x1 does.
             if (c.frontShape.x > x2) {
                 continue;
             }
             if (c.frontShape.x + c.frontShape.width >= x1) {
                 return false;
             }
        }
        return true;
    }

    /**
     * Adds a <code>WallComponent</code> to this <code>Wall</code>.
     *
     * @param component <code>WallComponent</code> to add
     * @param x Location of the <code>WallComponent</code>
     */
    public boolean add(WallComponent component, double x) {
        // x is written before the check and keeps its new value even when false is returned.
        component.frontShape.x = x;

        if (!checkComponentConstraints(component)) {
            Log.logLevel(2L, "Wall.add() failed: two WallComponents must not overlap");
            return false;
        }
        // The component is inserted in x order before the room sees it. The room is told only if
        // this wall already belongs to one.
        insertComponent(component);
        component.wall = this;
        if (room != null) {
            // add to the Room now...if it was already added itself
            room.insertObject(component, this);
        }
        if (floor != null) {
            // recompute geometry for possible changes in components
            // status: incorporated into external geometry or still outside
            updateGeometry(false, false, null);
        }
        return true;
    }

    /**
     * Removes <code>component</code> from this <code>Wall</code>.
     *
     * @param component <code>WallComponent</code> to remove
     */

    public void remove(WallComponent component) {
        wallComponents.removeElement(component);
        component.wall = null;
        if (floor != null) {
            // recompute geometry for possible changes in components
            // status: incorporated into external geometry or still outside
            updateGeometry(false, false, null);
        } else {
            updateRepresentations();
        }
    }

    /**
     * Adjust a given container to free wall space
     *
     * @param rect container to be adjusted
     */

    public void adjustToFreeSpace(DoubleRectangle rect) {
        // Fits rect into the free gap around it. It keeps a 0.01 margin to the neighbouring
        // components and clamps rect to [0, height] vertically. The search relies on x order: the
        // first component whose right edge is not left of rect ends it. Example: components
        // spanning 1-2 and 5-6 with rect at 4.5, width 1: lMax 2, rMax 5, and right 5.5 > 4.99, so
        // rect moves to 3.99-4.99.
        double margin = 0.01;
        double left = rect.x, right = left + rect.width;
        double bottom = rect.y, top = bottom + rect.height;
        double lMax, rMax;

        lMax = 0;
        rMax = width;

        for (int i = 0; i < wallComponents.size(); i++) {
            WallComponent component = (WallComponent) wallComponents.elementAt(i);
            double rLeft = component.frontShape.x + component.frontShape.width;

            if (rLeft < left) {
                lMax = rLeft; // another container lies left of rect
            } else {
                rMax = component.frontShape.x; // another container lies right of rect
                break;
            }
        }

        // adjust horizontal empty edges
        if (right > rMax - margin) {
            right = rMax - margin;
            left = right - rect.width;
        }
        // If shifting pushed left below lMax + margin, left is raised and the width shrinks
        // instead.
        if (left < lMax + margin) {
            left = lMax + margin;
        }
        // adjust vertical empty edges
        if (top > height) {
            top = height;
            bottom = height - rect.height;
        }
        if (bottom < 0) {
            bottom = 0;
        }
        // Width and height come from the clamped edges, so rect may shrink.
        rect.x = left;
        rect.width = right - left;
        rect.y = bottom;
        rect.height = top - bottom;
    }

    /**
     * Internal method that inserts an <code>WallComponent</code>
     * into the <code>wallComponents</code> vector.
     * Cycle through Wall's components and find an appropriate location.
     * If it was a move/resize, remove the old reference. Remember in some cases
     * the oldIndex is just one above the right index, in this case preserve
     * the old index.
     */
    public final void insertComponent(WallComponent component) {
        // Keeps wallComponents sorted by frontShape.x, which adjustToFreeSpace, fitsLength and
        // getWallBottomPolygon depend on. index ends at the first other component with a larger x,
        // or at the end of the list. A component not yet in the list keeps oldIndex -2, so the
        // checks below never treat it as a move.
        double x = component.frontShape.x;
        int index = wallComponents.size();
        int count = index;
        int i = 0;
        int oldIndex = -2; // not found yet

        for (i = 0; i < count; i++) {
            WallComponent c = (WallComponent) wallComponents.elementAt(i);
            if (c == component) {
                oldIndex = i;
                continue;
            }
            if (index == count && x < c.frontShape.x) {
                index = i;
            }
        }
        // avoid reinserting into the old index.
        if (oldIndex + 1 == index) {
            // index one past oldIndex means the component already sits just before that entry.
            // Example: A(1), B(3), C(5) with B moved to 4 gives oldIndex 1 and index 2, so B stays
            // at 1.
            index = oldIndex;
        }
        if (oldIndex != index) {
            if (oldIndex != -2) {
                // Removing first shifts later entries down by one, hence the decrement. Example: B
                // moved to 6 gives index 3, which becomes 2 after removal, giving the order A, C,
                // B.
                wallComponents.removeElementAt(oldIndex);
                if (index > oldIndex) {
                    index--;
                }
            }
            wallComponents.insertElementAt(component, index);
        }
    }

    /**
     * Checks Wall placement against overlapping corner walls and components.
     * This is called automatically from movePoint(),
     * so it needn't be called if only using methods which call it.
     *
     * @return true if this wall fits.
     */
    public final boolean isPlacementValid(boolean checkLeft, boolean checkRight) {
        boolean ok = fitsLength()
            && (!checkLeft || neighbours[0] == null || neighbours[0].fitsLength())
            && (!checkRight || neighbours[1] == null || neighbours[1].fitsLength());
        return ok;
    }

    /**
     * Checks Wall's last component against its move due to corner shift.
     * Called by isPlacementValid().
     * @return true if the last component of this wall still fits.
     */
    public final boolean fitsLength() {
        // The length is recomputed from endPoints because callers test new end points before
        // updateGeometry has updated width. Only the last component, the one with the largest x,
        // is tested. A right edge equal to the length counts as not fitting.
        int count = wallComponents.size();
        if (count == 0) {
            return true;
        }
        double x = endPoints[1].x - endPoints[0].x;
        double y = endPoints[1].y - endPoints[0].y;
        double widthSquared = x * x + y * y;
        double w = 0;
        if (widthSquared >= 0) { // Why, pretty please?
            w = Math.sqrt(widthSquared);
        }

        WallComponent component = (WallComponent) wallComponents.elementAt(count - 1);
        double right = component.frontShape.x + component.frontShape.width;
        if (right < w) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether a new height fits all Wall's components' heights.
     * @return true if the new height can be assigned to this wall.
     */
    public final boolean fitsHeight(double newHeight) {
        // A component top equal to the new height counts as not fitting.
        int count = wallComponents.size();
        if (count == 0) {
            return true;
        }

        for (int i = 0; i < count; i++) {
            WallComponent component = (WallComponent) wallComponents.elementAt(i);
            double top = component.frontShape.y + component.frontShape.height;
            if (top >= newHeight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether a new depth fits all Wall's components' niche depths.
     * @return true if the new depth can be assigned to this wall.
     */
    public final boolean fitsDepth(double newDepth) {
        int count = wallComponents.size();
        if (count == 0) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            WallComponent component = (WallComponent) wallComponents.elementAt(i);
            // Both niche depths together must stay below the new depth; equality is rejected.
            double w = component.nicheDepths[0] + component.nicheDepths[1];
            if (w >= newDepth) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the <code>Vector</code> implementation field of this
     * <code>Wall</code>.
     *
     * @return <code>Vector</code> of <code>WallComponent</code>s
     * attached to this <code>Wall</code>.
     */
    public Vector getWallComponents() {
        return wallComponents;
    }

    /**
     * Checks whether this wall belongs to a floor.
     *
     * @return true if this wall has a floor
     */
    public boolean hasNeighbourAngle() {
        if (floor != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the negated sum of the end point cross products of the group,
     * or 0 if the group is not closed
     */
    public double isClosedGroup() {
        // Walks right from this wall. If the walk returns here the group is closed, and the sum of
        // x0*y1 - y0*x1 over its walls is twice the signed enclosed area; the negated sum is
        // returned. An open chain returns 0. So does a closed group of zero area, which callers
        // then treat as open. Example: walls (0,0)-(10,0)-(10,10)-(0,10)-(0,0) sum to 200 and
        // return -200.
        Wall w = this;
        double convex = 0.0;

        do {
            convex += w.endPoints[0].x *w.endPoints[1].y - w.endPoints[0].y * w.endPoints[1].x;
        } while ((w = (Wall) w.getNeighbour(1)) != null && w != this);

        if (w == null){
            return 0.0; // the group is open
        } else {
            return -convex;
        }
    }

    /**
     * Method by which neighbouring walls are connected.
     * <br>
     * Now does too much work: writes the back-pointer into the neighbour wall,
     *  updates geometry for this and neighbour possibly moved wall.
     *
     * @param wall (corner) Wall this should connect to
     * @param corner the side of this Wall where the corner is
     */
    public void connectTo(Wall wall, int corner) {

        // Corner 0 of this wall meets corner 1 of the neighbour, and vice versa.
        int neighbourCorner = 1 - corner;
        Wall old = neighbours[corner];
        // Replacing an existing neighbour breaks the group, so its floor is removed from the room
        // first.
        if (old != null && floor != null) {
            room.removeObject(floor);
        }
        neighbours[corner] = wall;
        wall.neighbours[neighbourCorner] = this;
        // The corner point is shared, not copied. Both walls hold the same Vector2d, so set() on
        // either end moves the neighbour's end too. disconnect() gives this wall its own copy
        // again.
        endPoints[corner] = wall.endPoints[neighbourCorner];
        // The listener is told before the geometry is rebuilt, with the previous neighbour, or
        // null, as the old one.
        if (wallListener != null)
            wallListener.neighbourChanged(corner, wall, old);
        // now recompute geometry, as we are connected to a neighbour...
        if (corner == 0) {
            updateGeometry(true, false, null);
        } else {
            updateGeometry(false, true, null);
        }
        double counterClockwise;

        // A floor is started only when this link closes a group that has none yet, and only while
        // addFloorCmd is set. resolveIDs clears it to suppress this.
        if (floor == null && (counterClockwise = isClosedGroup()) != 0.0) {
            // the group is closed now
            convertWallGroup(counterClockwise);
            if(addFloorCmd != null) {
                addFloorCmd.start(); // now's the time to fill it with the floor
            }
        }
    }

    /**
     * Remove a neighbour walls' back-pointer,
     * updates geometry for this and neigbour wall.
     *
     * @param corner the side of this Wall where the corner is
     */
    public void disconnect(int corner) {
        // remove the floor of the group
        if (floor != null) {
            room.removeObject(floor);
        }
        // Whether the group was closed must be read before any link is removed. Afterwards the
        // walk would stop at the gap.
        boolean convex = (isClosedGroup() != 0.0);
        int neighbourCorner = 1 - corner;
        Wall wall = neighbours[corner];

        if (wall == null) {
            return;
        }
        wall.neighbours[neighbourCorner] = null;
        // give this wall its own end point again
        endPoints[corner] = new Vector2d(endPoints[corner].x, endPoints[corner].y);
        // The neighbour is rebuilt only after its link to this wall is cleared, so it no longer
        // trims against this wall.
        wall.updateGeometry(false, false, null);
        neighbours[corner] = null;
        if (wallListener != null) {
            wallListener.neighbourChanged(corner, null, wall);
        }
        if (convex) {
            // reclaim free space
            if (corner == 1) {
                // The group is now an open chain, and convertWallGroup walks right. So it starts
                // from the wall that lost its left neighbour: the old right neighbour for corner
                // 1, this wall for corner 0. Passing 0 leaves the dimensioning lines as they are.
                wall.convertWallGroup(0);
            } else {
                convertWallGroup(0);
            }
        }
    }

    ////////////////////////////
    // Methods derived from   //
    // RoomObject             //
    ////////////////////////////

    /**
     * Process a wall addition to a room.
     * Most processing of Walls is done via explicit function calls,
     * but here we conveniently add the created wall components.
     * Add the contained RoomObjects into the room for separate processing.
     */

    @Override
    public void processAdd() {
        Enumeration en = wallComponents.elements();
        while (en.hasMoreElements()) {
            WallComponent component = (WallComponent) en.nextElement();
            room.insertObject(component, this);
        }
    }

    /**
     * Process the removal of this RoomObject representation.
     * Most processing of Walls is done via explicit function calls,
     * but here we conveniently remove the contained vector and its items.
     * To avoid concurent modification of wallComponents vector when room.removeObject
     * disconnects listeners, we clone() the vector and iterate over the copy,
     * before emptying the main vector of its contents.
     */

    @Override
    public void processRemoval() {
        // Neighbours are disconnected first, which removes the group's floor and rebuilds the
        // remaining walls.
        if (neighbours[0] != null) {
            disconnect(0);
        }
        if (neighbours[1] != null) {
            disconnect(1);
        }
        Vector clone = (Vector) wallComponents.clone();
        wallComponents.removeAllElements();
        Enumeration en = clone.elements();
        while (en.hasMoreElements()) {
            WallComponent component = (WallComponent) en.nextElement();
            component.wall = null;
            room.removeObject(component);
        }
    }

    /**
     * Overridden to repaint affixed representations if necessary
     *
     * @param flag An indication whether an object is selected or not
     */

    @Override
    public void setSelected(boolean flag) {
        // refresh the angle of the right neighbour when the end point is selected
        if (selectedPoint == 1 && neighbours[1] != null) {
            // getAngle() shows the right neighbour's angle for point 1, so that angle is refreshed
            // here.
            neighbours[1].updateAngle();
        }
        if (representations != null) {
            for (int i = 0; i < representations.length; i++) {
                if (representations[i] != null) {
                    representations[i].setSelected(flag);
                }
            }
        }
    }

    ////////////////////////
    // Init the object    //
    ////////////////////////

    /**
     * Sets the front texture
     *
     * @param frontTexture Front texture
     */
    public void setFrontTexture(String frontTexture) {
        this.frontTexture = frontTexture;
        updateRepresentations();
    }

    /**
     * Sets the back texture
     *
     * @param backTexture Back texture
     */

    public void setBackTexture(String backTexture) {}

    ////////////////////////
    // Manipulating the   //
    // description        //
    ////////////////////////

    /**
     * Moves an endpoint of this <code>Wall</code>.
     * Does not affect connected walls positions.
     *
     * @param pointNum 0 for left end point, 1 for right end point
     * @param x New x-coordinate
     * @param y New y-coordinate
     */

    public boolean movePoint(int pointNum, double x, double y) {
        // A refused move leaves the wall unchanged and returns false.
        if (isFixed(pointNum)) {
            return false;
        }
        // The backup is a copy because the end point is changed in place and may be shared with a
        // neighbour. Restoring it also restores the neighbour's end.
        Vector2d backup = new Vector2d(endPoints[pointNum].x, endPoints[pointNum].y);
        endPoints[pointNum].set(x, y);
        // Moving point 1 revalidates and rebuilds the right side; moving point 0 does the same for
        // the left side.
        boolean doLeft = false;
        boolean doRight = true;
        if (pointNum == 0) {
            doLeft = true;
            doRight = false;
        }

        if (!isPlacementValid(doLeft, doRight)) {
            endPoints[pointNum].set(backup);
            return false;
        }

        // give access to the view & controller
        if (wallListener != null) {
            // The listener gets the new and the previous coordinates before the geometry update.
            wallListener.pointMoved(pointNum, x, y, backup.x, backup.y);
        }

        updateGeometry(doLeft, doRight, null);
        return true;
    }

    /**
     * Moves an endpoint of this <code>Wall</code>,
     * using snap only to snap to object or grid.
     * Does not affect connected walls positions.
     *
     * @param pointNum 0 for left end point, 1 for right end point
     * @param x New x-coordinate
     * @param y New y-coordinate
     */

    public boolean movePointSnap(int pointNum, double x, double y) {
        if (isFixed(pointNum)) {
            return false;
        }
        Vector2d backup = new Vector2d(endPoints[pointNum].x, endPoints[pointNum].y);

        // let the room place the snapped point
        room.snapWallPoint(this, pointNum, x, y);

        boolean doLeft = false;
        boolean doRight = true;
        if (pointNum == 0) {
            doLeft = true;
            doRight = false;
        }

        if (!isPlacementValid(doLeft, doRight)) {
            endPoints[pointNum].set(backup);
            return false;
        }

        // give access to the view & controller
        if (wallListener != null) {
            // The listener receives the requested x and y, not values read back from endPoints.
            wallListener.pointMoved(pointNum, x, y, backup.x, backup.y);
        }

        updateGeometry(doLeft, doRight, null);

        // From here x and y are reused as scratch for the angle and the step count.
        if (floor != null) {
            // set the new current angle (from the one displayed).
            x = angle;
        } else {
            // or the free 3D rotation
            x = rotation.alpha;
        }

        // Snaps to multiples of π/4 when within 0.087 rad of one. Example: angle 0.80 gives 0.80 %
        // 0.785 ≈ 0.015, below 0.087, so round(0.80 / 0.785) = 1 and the angle becomes π/4.
        // Math.abs covers negative angles, whose remainder keeps the sign.
        if (room.isAngleSnap()) {
            double stepSize = Math.PI/4;
            double allowedDeviation = 0.087; // 5 degree
            double deviation = Math.abs(x % stepSize);
            if (deviation < allowedDeviation || deviation > stepSize - allowedDeviation) {
                y = x / stepSize;
                setAngleInternal((float) (Math.round(y) * stepSize), pointNum);
            }
        }
        return true;
    }

    /**
     * Moves an endpoint of this <code>Wall</code>.
     * Does not affect connected walls positions.
     * The corner points of the group are collected, but the move is not constrained.
     *
     * @param pointNum 0 for left end point, 1 for right end point
     * @param x New x-coordinate
     * @param y New y-coordinate
     */

    public boolean movePointConstraint(int pointNum, double x, double y) {
        if (floor != null) {
            Wall w = this;
            Vector endPoints = new Vector();
            do {
                endPoints.addElement(w.endPoints[0]);
            } while ((w = (Wall) w.getNeighbour(1)) != null && w != this);
            double[][] points = new double[2][endPoints.size()];
            for (int i = 0; i < points[0].length; i++) {
                Vector2d p = (Vector2d)endPoints.elementAt(i);
                points[0][i] = p.x;
                points[1][i] = p.y;
            }
            points[0][pointNum] = x;
            points[1][pointNum] = y;
        }
        return movePoint(pointNum, x, y);
    }

    /**
     * Sets the angle between this and previous <code>Wall</code>
     *
     * @param angl New angle
     */

    public void setAngleInternal(double angl, int pointNum) {
        // The stored angle is the negated argument.
        angl = -angl;
        if (floor != null) {
            // In a floor group the rotation is relative to the left neighbour's direction, so
            // neighbours[0] must be set and have non-zero width.
            if (pointNum == 1 && !isFixed(1)) {
                angle = angl;
                double sinA = Math.sin(angl);
                double cosA = Math.cos(angl);
                // Point 1 goes to endPoints[0] minus the left neighbour's direction, rotated by
                // angl and scaled to this wall's length. Example: neighbour direction (10,0), this
                // width 5, angl π/2: dX 0 and dY -5, so point 1 moves to endPoints[0] + (0, 5).
                double dD = width / neighbours[0].width;
                double dX = dD * (cosA * neighbours[0].direction.x + sinA *
                                  neighbours[0].direction.y);
                double dY = dD * (cosA * neighbours[0].direction.y - sinA *
                                  neighbours[0].direction.x);

                movePoint(1, endPoints[0].x - dX, endPoints[0].y - dY);
            } else if (pointNum == 0 && !isFixed(0)) {
                // Keeps the left neighbour's start and this wall's end, and computes a new shared
                // corner from them. Only point 0 is moved.
                Vector2d point0 = new Vector2d(neighbours[0].endPoints[0].x, neighbours[0].endPoints[0].y);
                Vector2d point1 = new Vector2d(endPoints[1].x, endPoints[1].y);

                double sinA = Math.sin(angl);
                double cosA = Math.cos(angl);

                // direction and width now describe the diagonal from the neighbour's start to this
                // wall's end, not this wall, until updateGeometry runs again.
                direction.x = point1.x - point0.x;
                direction.y = point1.y - point0.y;

                double widthSquared = direction.x * direction.x + direction.y * direction.y;

                if (widthSquared < 0) { // Why, pretty please?
                    width = 0;
                } else {
                    width = Math.sqrt(widthSquared);
                }
                double D = neighbours[0].width / width;
                double F = 1 - D * D * sinA * sinA;
                // Clamped at 0 so Math.sqrt stays defined when D * sin(angl) exceeds 1 in
                // magnitude.
                if (F < 0) {
                    F = 0;
                }
                double G = D * sinA * cosA + sinA * Math.sqrt(F),
                    I = D * sinA * sinA - cosA * Math.sqrt(F);
                double dX = D * (direction.x * I + direction.y * G);
                double dY = D * (direction.y * I - direction.x * G);
                movePoint(0, neighbours[0].endPoints[0].x + dX,
                          neighbours[0].endPoints[0].y + dY);
            }
        } else {
            // Without a floor the wall turns about its other end and keeps its length.
            if (pointNum == 1 && !isFixed(1)) {
                movePoint(1, endPoints[0].x + width * Math.cos(angl),
                          endPoints[0].y + width * Math.sin(angl));
            } else if (pointNum == 0 && !isFixed(0)) {
                movePoint(0, endPoints[1].x - width * Math.cos(angl),
                          endPoints[1].y - width * Math.sin(angl));
            }
        }
    }

    ////////////////////////
    // Accessing the      //
    // description        //
    ////////////////////////

    /**
     * Reports the coordinates of the i:th endpoint
     *
     * @param i point number, 0 or 1
     */

    @Override
    public Vector2d getPoint(int i) {
        return endPoints[i];
    }

    /**
     * Reports the end points of this <code>Wall</code>.
     * Uses this.pointsCache to return end points.
     *
     * @return vector of endpoints
     */
    @Override
    public Vector getPoints() {
        // The same Vector is refilled on every call and holds the live end point objects, so a
        // caller keeping it sees later changes.
        pointsCache.removeAllElements();
        pointsCache.addElement(endPoints[0]);
        pointsCache.addElement(endPoints[1]);
        return pointsCache;
    }

    /**
     * Reports the Wall neighbour
     *
     * @param i 0 for left neighbour, 1 for right neighbour
     * @return left or right neighbour of this Wall
     */

    public Wall getNeighbour(int i) {
        return neighbours[i];
    }

    /**
     * Descriptive polygon
     */
    public double[][] getWallPolygon() {
        return wallPolygon;
    }

    /**
     * Polygon in local space
     */

    public double[][] getLocalWallPolygon() {
        return localWallPolygon;
    }

    /**
     * Bottom polygon with niches
     */

    public Vector getWallBottomPolygon() {
        // Traces the outline in order: corners 0 and 1, then side-1 niches in component order,
        // then corners 2 and 3. Side-0 niches follow in reverse order with their points reversed,
        // so the walk heads back toward corner 0.
        Vector polygon = new Vector();

        polygon.addElement(new Vector2d(wallPolygon[0][0], wallPolygon[1][0]));
        polygon.addElement(new Vector2d(wallPolygon[0][1], wallPolygon[1][1]));

        WallComponent component;
        // depths is the shared depthCoords buffer.
        double[] depths = getDepthCoords();
        int num = wallComponents.size();

        for (int i = 0; i < num; i++) {
            component = (WallComponent) wallComponents.elementAt(i);
            if (component.getNicheParams()[1] != 0) {
                Vector nicheCRS = component.getNichePoints(1, depths);
                polygon.addElement(nicheCRS.elementAt(0));
                polygon.addElement(nicheCRS.elementAt(1));
                polygon.addElement(nicheCRS.elementAt(2));
                polygon.addElement(nicheCRS.elementAt(3));
            }
        }

        polygon.addElement(new Vector2d(wallPolygon[0][2], wallPolygon[1][2]));
        polygon.addElement(new Vector2d(wallPolygon[0][3], wallPolygon[1][3]));

        for (int i = num - 1; i >= 0; i--) {
            component = (WallComponent) wallComponents.elementAt(i);
            if (component.getNicheParams()[0] != 0) {
                Vector nicheCRS = component.getNichePoints(0, depths);
                polygon.addElement(nicheCRS.elementAt(3));
                polygon.addElement(nicheCRS.elementAt(2));
                polygon.addElement(nicheCRS.elementAt(1));
                polygon.addElement(nicheCRS.elementAt(0));
            }
        }
        return polygon;
    }

    /**
     * Move ...
     *
     * @param x X movement increment
     * @param y Y movement increment
     */

    public boolean move(double x, double y) {
        // true/false ~ to allow/not allow the move
        if (isFixed(0) || isFixed(1)) {
            // The wall moves only if neither corner is fixed, including corners fixed through a
            // neighbour.
            return false;
        }
        Vector2d backup1 = new Vector2d(endPoints[0].x, endPoints[0].y);
        Vector2d backup2 = new Vector2d(endPoints[1].x, endPoints[1].y);

        endPoints[0].set(endPoints[0].x + x, endPoints[0].y + y);
        endPoints[1].set(endPoints[1].x + x, endPoints[1].y + y);

        // Both neighbours are revalidated since both corners move. On failure both ends are
        // restored, which also restores the shared neighbour ends.
        if (!isPlacementValid(true, true)) {
            endPoints[0].set(backup1);
            endPoints[1].set(backup2);
            return false;
        }
        updateGeometry(true, true, null);
        return true;
    }

    /**
     * Move ...
     *
     * @param points New coordinates of <code>Wall</code>'s point
     */
    public boolean move(Vector2d[] points) {
        // true/false ~ to allow/not allow the move
        if (isFixed(0) || isFixed(1)) {
            return false;
        }
        Vector2d backup1 = new Vector2d(endPoints[0].x, endPoints[0].y);
        Vector2d backup2 = new Vector2d(endPoints[1].x, endPoints[1].y);
        endPoints[0].set(points[0].x, points[0].y);
        endPoints[1].set(points[1].x, points[1].y);
        if (!isPlacementValid(true, true)) {
            endPoints[0].set(backup1);
            endPoints[1].set(backup2);
            return false;
        }
        updateGeometry(true, true, null);
        return true;
    }

    /**
     * Move ... using snap.
     *
     * @param x X movement increment
     * @param y Y movement increment
     */

    public boolean moveSnap(double x, double y) {
        // true/false ~ to allow/not allow the move
        if (isFixed(0) || isFixed(1)) {
            return false;
        }
        Vector2d backup1 = new Vector2d(endPoints[0].x, endPoints[0].y);
        Vector2d backup2 = new Vector2d(endPoints[1].x, endPoints[1].y);

        room.snapWallPoint(this, 0, endPoints[0].x + x, endPoints[0].y + y);
        room.snapWallPoint(this, 1, endPoints[1].x + x, endPoints[1].y + y);

        if (!isPlacementValid(true, true)) {
            endPoints[0].set(backup1);
            endPoints[1].set(backup2);
            return false;
        }
        updateGeometry(true, true, null);
        return true;
    }

    /**
     * Move ... using snap on the selected point.
     *
     * @param delta New coordinates of <code>Wall</code>'s points
     */

    public boolean moveSnap(Vector2d[] delta) {
        // true/false ~ to allow/not allow the move
        if (isFixed(0) || isFixed(1)) {
            return false;
        }
        Vector2d backup1 = new Vector2d(endPoints[0].x, endPoints[0].y);
        Vector2d backup2 = new Vector2d(endPoints[1].x, endPoints[1].y);

        // snap the selected point, keep the other one at the same offset
        if (selectedPoint == 0) {
            room.snapWallPoint(this, 0, delta[0].x, delta[0].y);
            endPoints[1].sub(endPoints[0], delta[0]);
            endPoints[1].add(delta[1]);
        } else { // (selectedPoint == 1)
            room.snapWallPoint(this, 1, delta[1].x, delta[1].y);
            endPoints[0].sub(endPoints[1], delta[1]);
            endPoints[0].add(delta[0]);
        }
        if (!isPlacementValid(true, true)) {
            endPoints[0].set(backup1);
            endPoints[1].set(backup2);
            return false;
        }
        updateGeometry(true, true, null);
        return true;
    }

    ////////////////////////
    // Storing / loading  //
    // of the description //
    ////////////////////////

    /**
     * Sets the parsed ID of a neighbour
     *
     * @param corner 0 for left neighbour, 1 for right neighbour
     * @param neighbourId ID of the neighbour
     */

    public void setNeighbourId(int corner, int neighbourId) {
        if (corner == 0) {
            leftNeighbourId = neighbourId;
        } else {
            rightNeighbourId = neighbourId;
        }
    }

    /**
     * Sets an end point
     *
     * @param corner 0 or 1
     * @param point new coordinates
     */

    public void setPoint(int corner, Vector2d point) {
        endPoints[corner].set(point);
        updateGeometry(false, false, this);
    }

    /**
     * Caller must ensure consistency.
     * @param newHeight The new height
     */

    public void setHeightInternal(double newHeight) {
        height = newHeight;
    }

    /**
     * @param newDepth The new depth
     */
    public void setDepthInternal(double newDepth) {
        depth = newDepth;
    }

    /**
     * @param newFixed Fixed attribute
     */
    public void setFixedInternal(boolean newFixed) {
        fixed = newFixed;
    }

    @Override
    public void writeChildren(com.belretra.xml.XMLWriter writer)
        throws IOException {
        WallComponent comp;
        Enumeration en = wallComponents.elements();

        while (en.hasMoreElements()) {
            comp = (WallComponent) en.nextElement();
            comp.writeXML(writer);
        }
    }

    @Override
    public void writeAttributes(com.belretra.xml.XMLWriter writer)
        throws IOException {
        super.writeAttributes(writer);

        // The ID fields are reused for output: -1 means no neighbour on that side, the value
        // parseAttributes reads back.
        leftNeighbourId = -1;

        if (neighbours[0] != null) {
            leftNeighbourId = neighbours[0].getID();
        }

        rightNeighbourId = -1;

        if (neighbours[1] != null) {
            rightNeighbourId = neighbours[1].getID();
        }

        writer.writeAttribute("left", Integer.toString(leftNeighbourId));
        writer.writeAttribute("right", Integer.toString(rightNeighbourId));
        writer.writeAttribute("x1", Double.toString(endPoints[0].x));
        writer.writeAttribute("y1", Double.toString(endPoints[0].y));
        writer.writeAttribute("x2", Double.toString(endPoints[1].x));
        writer.writeAttribute("y2", Double.toString(endPoints[1].y));
        writer.writeAttribute("height", Double.toString(height));
        writer.writeAttribute("depth", Double.toString(depth));
        writer.writeAttribute("fixed", "" + fixed);
        writer.writeAttribute("texture", frontTexture);
        // The color is written as the signed int from getRGB, alpha included. new Color(int) in
        // parseAttributes ignores the alpha bits.
        writer.writeAttribute("color", "" + frontColor.getRGB());
    }

    /**
     * Recognize child node
     *
     * @param object Parsed object
     * @param tagName Parsed tag name
     * @return <code>true</code> if the node has been recognized,
     * <code>false</code> otherwise
     */

    @Override
    public boolean parseChildren(Object object, String tagName) {
        if (object instanceof WallComponent) {
            WallComponent wallComponent = (WallComponent) object;
            // Components go through add(), so one that fails the fit check against the width and
            // height stored at this point is not added.
            add(wallComponent, wallComponent.frontShape.x);
        }
        return super.parseChildren(object, tagName);
    }

    /**
     * Recognize attributes
     *
     * @param attrs Attribute values keyed by their names
     * @return <code>true</code> if there is nothing wrong with the attributes
     */

    @Override
    public boolean parseAttributes(Hashtable attrs) {
        String text;

        if ((text = (String)attrs.get("left")) != null) {
            // Malformed numbers throw NumberFormatException out of this method.
            leftNeighbourId = Integer.valueOf(text).intValue();
        }
        if ((text = (String)attrs.get("right")) != null) {
            rightNeighbourId = Integer.valueOf(text).intValue();
        }
        if ((text = (String)attrs.get("x1")) != null) {
            // End points are set in place without updateGeometry; width, polygon and transform are
            // rebuilt in resolveIDs.
            endPoints[0].x = Double.valueOf(text).doubleValue();
        }
        if ((text = (String)attrs.get("y1")) != null) {
            endPoints[0].y = Double.valueOf(text).doubleValue();
        }
        if ((text = (String)attrs.get("x2")) != null) {
            endPoints[1].x = Double.valueOf(text).doubleValue();
        }
        if ((text = (String)attrs.get("y2")) != null) {
            endPoints[1].y = Double.valueOf(text).doubleValue();
        }
        if ((text = (String)attrs.get("height")) != null) {
            height = Double.valueOf(text).doubleValue();
        }
        if ((text = (String)attrs.get("depth")) != null) {
            depth = Double.valueOf(text).doubleValue();
        }
        if ((text = (String)attrs.get("fixed")) != null) {
            fixed = Boolean.valueOf(text).booleanValue();
        }
        if ((text = (String)attrs.get("texture")) != null) {
            // A texture whose file is missing is ignored, and the texture set by the constructor
            // stays.
            File texFile = new File(text);
            if (texFile.exists()) {
                setFrontTexture(text);
            } else {
                Log.log("Wall: texture file " + texFile + " cannot be opened, ignoring.");
            }
        }
        if ((text = (String)attrs.get("color")) != null) {
            setFrontColor(new Color(new Integer(text).intValue()));
        }

        return super.parseAttributes(attrs);
    }

    /**
     * Connects this wall to the neighbours recorded while parsing
     * and computes its geometry.
     */
    @Override
    public void resolveIDs() {
        // No floor may be created while the neighbours are being connected.
        AddFloorCmd save = addFloorCmd;
        addFloorCmd = null;

        if (leftNeighbourId != -1 && neighbours[0] == null) {
            Wall w = (Wall) room.getObjectByID(leftNeighbourId);
            connectTo(w, 0);
            // Both IDs of the link are cleared so the neighbour's own resolveIDs does not connect
            // the same pair again.
            leftNeighbourId = -1;
            w.rightNeighbourId = -1;
        }

        if (rightNeighbourId != -1 && neighbours[1] == null) {
            Wall w = (Wall) room.getObjectByID(rightNeighbourId);
            connectTo(w, 1);
            rightNeighbourId = -1;
            w.leftNeighbourId = -1;
        }
        // connectTo rebuilds geometry only when it makes a link, so a wall with no neighbours is
        // built here.
        if (neighbours[0] == null && neighbours[1] == null) {
            // the connect calls above wouldn't update this wall so we do it here
            updateGeometry(false, false, null);
        }
        // restore the floor command
        addFloorCmd = save;
    }

    //////////////////////
    // Introspected API //
    //////////////////////

    public int getSelectedPoint() { return selectedPoint; }
    public void setSelectedPoint(int pt) {
        if (selectedPoint == pt)
            return;
        selectedPoint = pt;
        if (selectedPoint == 1 && neighbours[1] != null) {
            neighbours[1].updateAngle();
        }
        updateRepresentations();
    }

    public UnitValue getPositionX() {
        // Positions are reported for the selected end point, relative to the room origin.
        double position = endPoints[selectedPoint].x - room.getOriginX();
        LengthUnits.getUnitTable().toUnitValue(new BigDecimal(position), positionXValue);
        return positionXValue;
    }
    public void setPositionX(UnitValue newPosition) {
        double position = LengthUnits.getUnitTable().fromUnitValue(newPosition).doubleValue();
        // The whole wall moves so the selected point reaches the new position; fixed corners
        // refuse the move.
        move(position + room.getOriginX() - endPoints[selectedPoint].x, 0);
    }

    public UnitValue getPositionY() {
        // The y axis is shown negated, so a larger shown value means a smaller plan y.
        // setPositionY applies the same sign.
        double position = - (endPoints[selectedPoint].y - room.getOriginY());
        LengthUnits.getUnitTable().toUnitValue(new BigDecimal(position), positionYValue);
        return positionYValue;
    }
    public void setPositionY(UnitValue newPosition) {
        double position = - LengthUnits.getUnitTable().fromUnitValue(newPosition).doubleValue();
        move(0, position + room.getOriginY() - endPoints[selectedPoint].y);
    }

    public UnitValue getAngle() {
        // In a floor group, point 0 reports this wall's corner angle and point 1 the right
        // neighbour's, which must then exist. Negative values are shifted into [0, 360).
        double ang;
        if (floor != null) {
            if (selectedPoint == 0) {
                // point 0 - angle to the left neighbour
                ang = angle * 180.0 / Math.PI;
            } else {
                // point 1 - angle between the right neighbour and this wall
                ang = neighbours[1].angle * 180.0 / Math.PI;
            }
        } else {
            ang = rotation.alpha * 180.0f / Math.PI;
        }
        if (ang < 0) {
            ang += 360;
        }

        // For a negative group the value is mirrored, so 90 shows as 270; setAngle applies the
        // same mirror before use.
        if (floor != null && isClosedGroup() < 0) {
            // rearrange angles to produce counter-clockwise angle values
            ang = 360.0 - ang;
        }
        AngleUnit.getUnitTable().toUnitValue(new BigDecimal(ang), angleValue);
        return angleValue;
    }
    public void setAngle(UnitValue newAngle) {
        double ang = AngleUnit.getUnitTable().fromUnitValue(newAngle).doubleValue();

        if (floor != null && isClosedGroup() < 0) {
            // rearrange angles to produce counter-clockwise angle values
            ang = 360.0 - ang;
        }

        // degrees to negated radians
        ang = ang * -0.017453292519943295;
        // ang is now in radians with its sign flipped; for example 90 degrees gives -π/2.
        if (floor != null) {
            if (selectedPoint == 0) {
                // With point 0 selected, the corner with the left neighbour stays put. The far end
                // of this wall moves, or the left neighbour's start if that end is fixed.
                if (!isFixed(1)) {
                    // move point 1 of this wall
                    rotateAroundNeighbour(ang, false);
                } else if (!neighbours[0].isFixed(0)) {
                    // point 1 is fixed, move the left neighbour instead
                    rotateAroundNeighbour(ang, true);
                }
            } else { // (selectedPoint == 1)
                // With point 1 selected the rotation is done from the right neighbour's side,
                // about its corner with this wall.
                if (!isFixed(0)) {
                    neighbours[1].rotateAroundNeighbour(ang, true);
                } else if (!neighbours[1].isFixed(1)) {
                    neighbours[1].rotateAroundNeighbour(ang, false);
                }
            }
        } else {
            // Without a floor, ang is the absolute direction of the wall, and its length is kept.
            if (!isFixed(1)) {
                // point 1 moves around point 0
                movePoint(1, endPoints[0].x + width * Math.cos(ang),
                          endPoints[0].y + width * Math.sin(ang));
            } else if (!isFixed(0)) {
                // point 0 moves around point 1
                movePoint(0, endPoints[1].x - width * Math.cos(ang),
                          endPoints[1].y - width * Math.sin(ang));
            }
        }
    }

    /**
     * Rotate the wall around the corner point
     * @param ang new angle
     * @param fixedPointIsLeft true to move the left neighbour's start point,
     * false to move the end point of this wall
     */

    private void rotateAroundNeighbour(double ang, boolean fixedPointIsLeft) {
        // Both branches divide by one of the two wall lengths, so neither may be zero. The false
        // branch moves this wall's point 1. The true branch moves the left neighbour's point 0 and
        // stores -ang as this wall's angle.
        if (!fixedPointIsLeft) {
            angle = ang;
            double sinA = Math.sin(ang);
            double cosA = Math.cos(ang);
            double dD =  width / neighbours[0].width;
            double dX = dD*(cosA*neighbours[0].direction.x + sinA*neighbours[0].direction.y);
            double dY = dD*(cosA*neighbours[0].direction.y - sinA*neighbours[0].direction.x);
            movePointConstraint(1, endPoints[0].x - dX, endPoints[0].y - dY);
        } else if (fixedPointIsLeft) {
            angle = -ang;
            double sinA=Math.sin(-ang);
            double cosA=Math.cos(-ang);
            double dD=(neighbours[0].width/width);
            double dX=dD*(cosA*direction.x+sinA*direction.y);
            double dY=dD*(cosA*direction.y-sinA*direction.x);
            // Placed from the left neighbour's end, which is the corner shared with this wall.
            double new0X = neighbours[0].endPoints[1].x+dX;
            double new0Y = neighbours[0].endPoints[1].y+dY;
            // move the left neighbour's start point
            neighbours[0].movePointConstraint(0, new0X, new0Y);
        }
    }

    public UnitValue getWidth() {
        LengthUnits.getUnitTable().toUnitValue(new BigDecimal(width), widthValue);
        return widthValue;
    }
    public void setWidth(UnitValue newWidth) {
        double targetWidth = LengthUnits.getUnitTable().fromUnitValue(newWidth).doubleValue();
        if (targetWidth <= 0)
            return;

        // scratchPoint holds one point in wall-local coordinates: x along the wall from
        // endPoints[0], y across it, kept at 0. transform then maps it to plan coordinates.
        scratchPoint[0][0] = 0;
        scratchPoint[1][0] = 0;

        // rearrange width, either:
        // 1) fix pt0 and move pt1 along the wall, or
        // 2) fix pt1 and move pt0 along the wall
        int freePt = 1;

        // Example with width 10 and target 6: moving point 1 puts it at local x 6. Moving point 0
        // puts it at local x 4, leaving 6 to point 1. If both ends are fixed, point 1 is chosen
        // and movePoint refuses the move.
        if (selectedPoint == 0) {
            if (isFixed(1)) {
                // can adjust via point 0?
                if (!isFixed(0)) {
                    scratchPoint[0][0] = width - targetWidth;
                    freePt = 0;
                }
            } else {
                // adjust via point 1
                scratchPoint[0][0] = targetWidth;
            }
        } else { // (selectedPoint == 1)
            if (isFixed(0)) {
                // can adjust via point 1?
                if (!isFixed(1)) {
                    scratchPoint[0][0] = targetWidth;
                }
            } else {
                // adjust via point 0
                scratchPoint[0][0] = width - targetWidth;
                freePt = 0;
            }
        }

        transform.transform(scratchPoint, 0, scratchPoint, 0, 1);
        movePointConstraint(freePt, scratchPoint[0][0], scratchPoint[1][0]);
    }

    public UnitValue getHeight() {
        LengthUnits.getUnitTable().toUnitValue(new BigDecimal(height), heightValue);
        return heightValue;
    }
    public void setHeight(UnitValue newHeight) {
        double targetHeight = LengthUnits.getUnitTable().fromUnitValue(newHeight).doubleValue();
        if (targetHeight <= 0)
            return;
        // A height that does not clear every component's top is ignored.
        if (fitsHeight(targetHeight)) {
            setHeight(targetHeight);
        }
    }

    public void setHeight(double newHeight) {
        height = newHeight;
        updateRepresentations();
    }

    public UnitValue getDepth() {
        LengthUnits.getUnitTable().toUnitValue(new BigDecimal(depth), depthValue);
        return depthValue;
    }
    public void setDepth(UnitValue newDepth) {
        double targetDepth = LengthUnits.getUnitTable().fromUnitValue(newDepth).doubleValue();
        if (targetDepth <= 0)
            return;
        if (fitsDepth(targetDepth)) {
            setDepth(targetDepth);
        }
    }

    public void setDepth(double newDepth) {
        depth = newDepth;
        // Depth changes the outline on both sides, so both neighbours are rebuilt and trimmed
        // again, and components are refreshed afterwards.
        updateGeometry(true, true, null);
        Enumeration en = wallComponents.elements();
        while (en.hasMoreElements()) {
            WallComponent component = (WallComponent) en.nextElement();
            component.updateRepresentations();
        }
    }

    public boolean getFixed() {
        return fixed;
    }
    public void setFixed(boolean flag) {
        fixed = flag;
        updateRepresentations();
    }

    /**
     * Returns the list of front texture choices.
     */
    public Vector getFrontTextures() {
        return frontTextures;
    }
    public int getFrontTexturesChoice() {
        // Returns -1 when the current texture is not in the list, including when it is null.
        int indx = -1;
        for (int i = 0, num = frontTextures.size(); i < num; i++) {
            KeyValuePair kv = (KeyValuePair)frontTextures.elementAt(i);
            if (kv.key.equals(frontTexture)) {
                indx = i;
                break;
            }
        }
        return indx;
    }
    public void setFrontTexturesChoice(int indx) {
        // indx must be a valid list index; Vector.elementAt throws otherwise.
        setFrontTexture((String)((KeyValuePair)frontTextures.elementAt(indx)).key);
    }

    public Color getFrontColor() {
        return frontColor;
    }

    public void setFrontColor(Color color) {
        frontColor = color;
        updateRepresentations();
    }
}
