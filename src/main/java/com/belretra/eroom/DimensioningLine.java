/*
 * Models a dimension line that measures the distance between two plan points, each of which may be
 * free or attached to a numbered point of another room object. Most changes end in update(), which
 * copies attached target points into points, derives the length, the 2D transform and the rotation
 * angle, and rebuilds the outline polygon. Ends are attached through connectTo and detached
 * through disconnect, which keep the target's dimension-line registration and an optional listener
 * in step. Loading runs parseAttributes first, which only stores target IDs and indices, and
 * resolveIDs later, which turns those IDs into connections. The unit-valued setters send their
 * edits through movePoint.
 */
package com.belretra.eroom;

import com.belretra.unit.UnitValue;
import com.belretra.xml.XMLWriter;

import esign.AffineTransform2D;
import esign.AngleUnit;
import esign.Bounds3D;
import esign.LengthUnits;
import esign.Vector2d;
import esign.Vector3f2;
import esign.Vector4f;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

public class DimensioningLine extends RoomObject implements Standalone {

    /**
     * Index into each target's point list for the matching end; -1 means that end is not attached.
     * While a target is set, update reads this index with elementAt, so it must be valid for that
     * target's points.
     */
    public int[] targetPointIndices = new int[] {-1, -1};
    /**
     * End points in plan coordinates. The constructor allocates both, and later code changes them
     * in place with set instead of replacing them.
     */
    public Vector2d[] points = new Vector2d[2];
    public Vector2d delta = new Vector2d();
    public RoomObject[] targets = new RoomObject[2];
    /**
     * IDs used only for saving and loading. resolveIDs turns them into connections and then resets
     * them to -1.
     */
    private int leftTargetId = -1;
    private int rightTargetId = -1;
    /**
     * Row 0 holds x and row 1 holds y for 12 outline vertices in plan coordinates. localPolygon
     * uses the same layout before the transform is applied.
     */
    public double[][] polygon = new double[2][12];
    public double[][] localPolygon = new double[2][12];
    /**
     * Maps local coordinates, where x runs along the line from points[0], into plan coordinates.
     * update sets it only when the length is non-zero.
     */
    public AffineTransform2D transform = new AffineTransform2D();
    /**
     * rotation.alpha holds the line direction in radians with its sign reversed, which is why
     * setAngleInternal and setAngle negate their angles.
     */
    public Vector4f rotation = new Vector4f(0, 1, 0, 0);
    public Vector3f2 translation = new Vector3f2(0, 0, 0);
    /**
     * width is the line length and stays -1 only until the constructor's update runs. distance is
     * the signed offset of the dimension bar from the measured points along local y.
     */
    public double width = -1, lineThickness = 0.001, distance = -0.4;
    public Vector2d textPosition = new Vector2d(0.5D, 0.0D);
    public DimensioningLineListener listener = null;
    public UnitValue positionX1Value = new UnitValue(LengthUnits.getUnitSystem());
    public UnitValue positionY1Value = new UnitValue(LengthUnits.getUnitSystem());
    public UnitValue positionX2Value = new UnitValue(LengthUnits.getUnitSystem());
    public UnitValue positionY2Value = new UnitValue(LengthUnits.getUnitSystem());
    public UnitValue widthValue = new UnitValue(LengthUnits.getUnitSystem());
    /**
     * One-point buffer in the same row layout as polygon, which setWidth transforms in place.
     */
    private double[][] scratchMatrix = new double[2][1];
    public UnitValue angleValue = new UnitValue(AngleUnit.getUnitSystem());

    /**
     * Starts as a free 10-unit line from (0,0) to (0,10). It runs update so that width, transform
     * and polygon are valid before anything reads them. It then registers six parameters whose
     * names match the unit-valued getter and setter pairs below.
     */
    public DimensioningLine() {
        new AffineTransform2D();
        points[0] = new Vector2d(0, 0);
        points[1] = new Vector2d(0, 10);
        update();
        ParameterGroup group = new ParameterGroup("ParameterGroup");
        group.setPrefix("DimensioningLine.param.");
        group.setControllType(2);
        parameters.add(group);
        group.add(new Parameter("PositionX1"));
        group.add(new Parameter("PositionY1"));
        group.add(new Parameter("PositionX2"));
        group.add(new Parameter("PositionY2"));
        group.add(new Parameter("Width"));
        group.add(new Parameter("Angle"));
    }

    @Override
    public String getXMLTagName() {
        return "DimensioningLine";
    }

    @Override
    public Bounds3D getBounds() {
        // The polygon bounds are in plan x/y. Plan y becomes the 3D z axis, and the height is
        // forced to a tiny non-zero value, so the box is flat.
        Bounds3D polyBounds = toBounds(polygon);
        polyBounds.z = polyBounds.y;
        polyBounds.y = 0;
        polyBounds.depth = polyBounds.height;
        polyBounds.height = 1.0E-7D;
        return polyBounds;
    }

    public DimensioningLineListener getDimensioningLineListener() {
        return listener;
    }

    public void setDimensioningLineListener(DimensioningLineListener listener) {
        this.listener = listener;
    }

    public double getLineThickness() {
        return lineThickness;
    }

    // Builds the outline of the line with its two end ticks in local coordinates and maps it into room space.
    public final void buildLocalPolygon() {
        double top, mid1, mid2;
        // The tick ends and both bar edges go on the same side as distance, so the ticks reach
        // 0.15 past the bar, away from the measured points. With the default distance -0.4 and
        // thickness 0.001, this gives top = -0.55, mid1 = -0.4005 and mid2 = -0.3995.
        if (distance < 0.0D) {
            top = distance - 0.15D;
            mid1 = distance - lineThickness / 2.0D;
            mid2 = distance + lineThickness / 2.0D;
        } else {
            top = distance + 0.15D;
            mid1 = distance + lineThickness / 2.0D;
            mid2 = distance - lineThickness / 2.0D;
        }
        double thickness = lineThickness;
        double wMid = width - lineThickness;
        double wTotal = width;
        
        // The vertices run down the left tick to the line, along the bar edge nearer the line,
        // down and back up the right tick, then along the far bar edge back to the left tick.
        // Together they form one closed outline of both ticks and the bar.
        localPolygon[0][0] = 0.0D;
        localPolygon[1][0] = top;
        
        localPolygon[0][1] = 0.0D;
        localPolygon[1][1] = 0.0D;
        
        localPolygon[0][2] = thickness;
        localPolygon[1][2] = 0.0D;
        
        localPolygon[0][3] = thickness;
        localPolygon[1][3] = mid2;
        
        localPolygon[0][4] = wMid;
        localPolygon[1][4] = mid2;
        
        localPolygon[0][5] = wMid;
        localPolygon[1][5] = 0.0D;
        
        localPolygon[0][6] = wTotal;
        localPolygon[1][6] = 0.0D;
        
        localPolygon[0][7] = wTotal;
        localPolygon[1][7] = top;
        
        localPolygon[0][8] = wMid;
        localPolygon[1][8] = top;
        
        localPolygon[0][9] = wMid;
        localPolygon[1][9] = mid1;
        
        localPolygon[0][10] = thickness;
        localPolygon[1][10] = mid1;
        
        localPolygon[0][11] = thickness;
        localPolygon[1][11] = top;
        
        // Fills polygon from localPolygon through the current transform, so update must set the
        // transform before calling this method.
        transform.transformPoints(localPolygon, 0, polygon, 0, localPolygon[0].length);
    }

    public void update() {
        Vector roomPoints;
        // An attached end follows its target: the target's point at the stored index is copied in,
        // overriding any position set earlier.
        if (targets[0] != null && (roomPoints = targets[0].getPoints()) != null) {
            points[0].set((Vector2d) roomPoints.elementAt(targetPointIndices[0]));
        }

        if (targets[1] != null && (roomPoints = targets[1].getPoints()) != null) {
            points[1].set((Vector2d) roomPoints.elementAt(targetPointIndices[1]));
        }

        delta.x = points[1].x - points[0].x;
        delta.y = points[1].y - points[0].y;
        double lengthSquared = delta.x * delta.x + delta.y * delta.y;
        if (lengthSquared < 0.0D) {
            width = 0.0D;
        } else {
            width = Math.sqrt(lengthSquared);
        }

        // When both ends coincide, width is 0, and the transform and rotation keep their previous
        // values. The polygon is still rebuilt, with zero width, through that old transform.
        if (width != 0.0D) {
            double cos = delta.x / width;
            double sin = delta.y / width;
            transform.setTransform(cos, sin, -sin, cos, points[0].x, points[0].y);
            // For (0,0) to (0,10), cos is 0 and sin is 1, which gives alpha = -pi/2. A line
            // pointing toward negative y gives +pi/2.
            if (sin < 0.0D) {
                rotation.alpha = (float) Math.acos(cos);
            } else {
                rotation.alpha = (float) (-Math.acos(cos));
            }
        }

        // Plan y is carried into 3D z, as in getBounds.
        translation.x = (float) points[0].x;
        translation.z = (float) points[0].y;
        buildLocalPolygon();
        updateRepresentations();
    }

    public AffineTransform2D getTransform() {
        return transform;
    }

    public Vector4f getRotation() {
        return rotation;
    }

    public Vector3f2 getTranslation() {
        return translation;
    }

    public double getWidthInternal() {
        return width;
    }

    public double getDistanceInternal() {
        return distance;
    }

    /**
     * A new offset only changes the outline, but the full update is run to rebuild it.
     */
    public void setDistanceInternal(double distance) {
        this.distance = distance;
        update();
    }

    public Vector2d getTextPosition() {
        return textPosition;
    }

    public void setTextPosition(double x, double y) {
        textPosition.set(x, y);
        update();
    }

    @Override
    public void snapped(RoomObject target, int targetPointIndex, int pointIndex) {
        connectTo(target, targetPointIndex, pointIndex);
    }

    /**
     * Any existing attachment at that end is released first, so a null target simply leaves the
     * end free. The final update pulls the end onto the target's point.
     */
    public void connectTo(RoomObject target, int targetPointIndex, int pointIndex) {
        if (targets[pointIndex] != null) {
            disconnect(pointIndex);
        }

        if (target == null) {
            return;
        }

        targets[pointIndex] = target;
        target.addDimensioningLine(this);
        targetPointIndices[pointIndex] = targetPointIndex;
        if (listener != null) {
            listener.connected(target, targetPointIndex, pointIndex);
        }

        update();
    }

    public void disconnect(int pointIndex) {
        if (targets[pointIndex] != null) {
            // When both ends share one target, the registration is kept until the second end is
            // released. The first disconnect sees equal targets and skips the removal; the second
            // sees one null end and removes the registration. The point keeps its last position,
            // because update finds no target for it.
            if (targets[0] != targets[1]) {
                targets[pointIndex].removeDimensioningLine(this);
            }

            RoomObject oldTarget = targets[pointIndex];
            targets[pointIndex] = null;
            int oldTargetPointIndex = targetPointIndices[pointIndex];
            targetPointIndices[pointIndex] = -1;
            if (listener != null) {
                listener.disconnected(oldTarget, oldTargetPointIndex, pointIndex);
            }

            update();
        }
    }

    @Override
    public void processRemoval() {
        // Releases both ends, so neither target keeps this line registered.
        if (targets[0] != null) {
            disconnect(0);
        }

        if (targets[1] != null) {
            disconnect(1);
        }
    }

    /**
     * Moving an end by hand detaches that end first. The listener receives both the new and the
     * previous coordinates before update rebuilds the geometry.
     */
    public void movePoint(int pointIndex, double x, double y) {
        if (targets[pointIndex] != null) {
            disconnect(pointIndex);
        }

        Vector2d point = points[pointIndex];
        double oldX = point.x;
        double oldY = point.y;
        point.set(x, y);
        if (listener != null) {
            listener.pointMoved(pointIndex, x, y, oldX, oldY);
        }

        update();
    }

    public void movePointSnap(int pointIndex, double x, double y) {
        if (targets[pointIndex] != null) {
            disconnect(pointIndex);
        }

        Vector2d point = points[pointIndex];
        double oldX = point.x;
        double oldY = point.y;
        // The old coordinates are captured before room.snapPoint is asked to place the point at
        // (x, y).
        boolean snapped = room.snapPoint(this, pointIndex, x, y);
        update();
        double angleSnap  = Math.PI / 4.0D;
        double diff = 0.087D;
        double snappedAngle;
        // Angle snapping applies only when no point snap happened. The line turns to the nearest
        // multiple of 45 degrees if it lies within 0.087 radians of one. For example, alpha 0.80
        // leaves a remainder of 0.0146 and rounds to pi/4; abs makes -0.80 behave the same way.
        // Otherwise the method returns without notifying the listener.
        if (!snapped && room.isAngleSnap()) {
            snappedAngle = rotation.alpha;
            double rem = Math.abs(snappedAngle % angleSnap);
            if (!(rem < diff) && !(rem > angleSnap - diff)) {
                return;
            }

            snappedAngle = Math.round(snappedAngle / angleSnap);
            setAngleInternal((float) (snappedAngle * angleSnap), pointIndex);
        } else if (listener != null) {
            listener.pointMoved(pointIndex, x, y, oldX, oldY);
        }

    }

    /**
     * Keeps the length and swings the chosen end around the other one. The angle uses the same
     * reversed sign as rotation.alpha, hence the negation. Indices other than 0 and 1 do nothing,
     * and movePoint detaches the moved end.
     */
    public void setAngleInternal(double angle, int pointIndex) {
        angle = -angle;
        if (pointIndex == 1) {
            movePoint(1, width * Math.cos(angle) + points[0].x, width * Math.sin(angle) + points[0].y);
        } else if (pointIndex == 0) {
            movePoint(0, -width * Math.cos(angle) + points[1].x, -width * Math.sin(angle) + points[1].y);
        }

    }

    @Override
    public Vector2d getPoint(int index) {
        return points[index];
    }

    public RoomObject getTarget(int index) {
        return targets[index];
    }

    public int getTargetPointsIndex(int index) {
        return targetPointIndices[index];
    }

    public double[][] getPolygon() {
        return polygon;
    }

    public double[][] getLocalPolygon() {
        return localPolygon;
    }

    /**
     * Stores an ID for resolveIDs; any index other than 0 goes to the right end.
     */
    public void setTargetId(int index, int targetId) {
        if (index == 0) {
            leftTargetId = targetId;
        } else {
            rightTargetId = targetId;
        }
    }

    public void setTargetPointsIndex(int index, int targetPointIndex) {
        targetPointIndices[index] = targetPointIndex;
    }

    /**
     * Unlike movePoint, this neither detaches the end nor notifies the listener. For an attached
     * end, update immediately overwrites the value with the target's point.
     */
    public void setPoint(int index, Vector2d point) {
        points[index].set(point);
        update();
    }

    @Override
    public void writeAttributes(XMLWriter writer) throws IOException {
        super.writeAttributes(writer);
        // The IDs are rederived from the live targets, so a free end writes -1. Its coordinates
        // are still written, so a free end can be restored on loading.
        leftTargetId = -1;
        if (targets[0] != null) {
            leftTargetId = targets[0].getID();
        }

        rightTargetId = -1;
        if (targets[1] != null) {
            rightTargetId = targets[1].getID();
        }

        writer.writeAttribute("left", Integer.toString(leftTargetId));
        writer.writeAttribute("leftPoint", Integer.toString(targetPointIndices[0]));
        writer.writeAttribute("right", Integer.toString(rightTargetId));
        writer.writeAttribute("rightPoint", Integer.toString(targetPointIndices[1]));
        writer.writeAttribute("x1", Double.toString(points[0].x));
        writer.writeAttribute("y1", Double.toString(points[0].y));
        writer.writeAttribute("x2", Double.toString(points[1].x));
        writer.writeAttribute("y2", Double.toString(points[1].y));
        writer.writeAttribute("distance", Double.toString(distance));
        writer.writeAttribute("textx", Double.toString(textPosition.x));
        writer.writeAttribute("texty", Double.toString(textPosition.y));
    }

    @Override
    public boolean parseAttributes(Hashtable attributes) {
        String value;
        // Only attributes that are present overwrite fields. A malformed number makes
        // Integer.valueOf or Double.valueOf throw NumberFormatException. Nothing is connected or
        // recomputed here; that waits for resolveIDs.
        if ((value = (String) attributes.get("left")) != null) {
            leftTargetId = Integer.valueOf(value).intValue();
        }

        if ((value = (String) attributes.get("leftPoint")) != null) {
            targetPointIndices[0] = Integer.valueOf(value).intValue();
        }

        if ((value = (String) attributes.get("right")) != null) {
            rightTargetId = Integer.valueOf(value).intValue();
        }

        if ((value = (String) attributes.get("rightPoint")) != null) {
            targetPointIndices[1] = Integer.valueOf(value).intValue();
        }

        if ((value = (String) attributes.get("x1")) != null) {
            points[0].x = Double.valueOf(value).doubleValue();
        }

        if ((value = (String) attributes.get("y1")) != null) {
            points[0].y = Double.valueOf(value).doubleValue();
        }

        if ((value = (String) attributes.get("x2")) != null) {
            points[1].x = Double.valueOf(value).doubleValue();
        }

        if ((value = (String) attributes.get("y2")) != null) {
            points[1].y = Double.valueOf(value).doubleValue();
        }

        if ((value = (String) attributes.get("distance")) != null) {
            distance = Double.valueOf(value).doubleValue();
        }

        if ((value = (String) attributes.get("textx")) != null) {
            textPosition.x = Double.valueOf(value).doubleValue();
        }

        if ((value = (String) attributes.get("texty")) != null) {
            textPosition.y = Double.valueOf(value).doubleValue();
        }

        return super.parseAttributes(attributes);
    }

    @Override
    public void resolveIDs() {
        // Runs after loading, once the referenced objects can be looked up. An end that is already
        // connected is left alone, and resetting the ID to -1 stops a second call from
        // reconnecting. If the lookup yields null, connectTo leaves that end free.
        if (leftTargetId != -1 && targets[0] == null) {
            connectTo(room.getObjectByID(leftTargetId), targetPointIndices[0], 0);
            leftTargetId = -1;
        }

        if (rightTargetId != -1 && targets[1] == null) {
            connectTo(room.getObjectByID(rightTargetId), targetPointIndices[1], 1);
            rightTargetId = -1;
        }

        // This runs even when there are no targets, so the geometry reflects the loaded
        // coordinates.
        update();
    }

    public UnitValue getPositionX1() {
        // Positions are shown relative to the room origin. The same UnitValue instance is refilled
        // and returned on every call.
        double x = points[0].x - room.getOriginX();
        LengthUnits.getUnitTable().setValue(new BigDecimal(x), positionX1Value);
        return positionX1Value;

    }

    public void setPositionX1(UnitValue value) {
        double x = LengthUnits.getUnitTable().toBigDecimal(value).doubleValue() + room.getOriginX();
        movePoint(0, x, points[0].y);
    }

    public UnitValue getPositionY1() {
        // The shown y axis is reversed: shown y = originY - point y. For example, originY 2 and
        // point y 5 show -3, and setPositionY1 maps -3 back to 3 + 2 = 5.
        double y = -points[0].y + room.getOriginY();
        LengthUnits.getUnitTable().setValue(new BigDecimal(y), positionY1Value);
        return positionY1Value;
    }

    public void setPositionY1(UnitValue value) {
        double y = -LengthUnits.getUnitTable().toBigDecimal(value).doubleValue();
        movePoint(0, points[0].x, y + room.getOriginY());
    }

    public UnitValue getPositionX2() {
        double x = points[1].x - room.getOriginX();
        LengthUnits.getUnitTable().setValue(new BigDecimal(x), positionX2Value);
        return positionX2Value;
    }

    public void setPositionX2(UnitValue value) {
        double x = LengthUnits.getUnitTable().toBigDecimal(value).doubleValue() + room.getOriginX();
        movePoint(1, x, points[1].y);
    }

    public UnitValue getPositionY2() {
        double y = -points[1].y + room.getOriginY();
        LengthUnits.getUnitTable().setValue(new BigDecimal(y), positionY2Value);
        return positionY2Value;
    }

    public void setPositionY2(UnitValue value) {
        double y = -LengthUnits.getUnitTable().toBigDecimal(value).doubleValue();
        movePoint(1, points[1].x, y + room.getOriginY());
    }

    public UnitValue getWidth() {
        LengthUnits.getUnitTable().setValue(new BigDecimal(width), widthValue);
        return widthValue;
    }

    public void setWidth(UnitValue value) {
        double newWidth = LengthUnits.getUnitTable().toBigDecimal(value).doubleValue();
        // Non-positive lengths are ignored. The new length is placed at local (newWidth, 0) and
        // pushed through the current transform, so point 1 moves along the existing direction
        // while point 0 stays put.
        if (newWidth <= 0.0D) {
            return;
        }

        scratchMatrix[0][0] = newWidth;
        scratchMatrix[1][0] = 0.0D;
        transform.transformPoints(scratchMatrix, 0, scratchMatrix, 0, 1);
        movePoint(1, scratchMatrix[0][0], scratchMatrix[1][0]);
    }

    public UnitValue getAngle() {
        // Converts alpha to degrees and adds 360 to negative results. The default line's alpha of
        // -pi/2 therefore shows as 270.
        double degrees = rotation.alpha * 180.0F / Math.PI;
        if (degrees < 0.0D) {
            degrees += 360.0D;
        }

        AngleUnit.getUnitTable().setValue(new BigDecimal(degrees), angleValue);
        return angleValue;
    }

    public void setAngle(UnitValue value) {
        double degrees = AngleUnit.getUnitTable().toBigDecimal(value).doubleValue();
        // Degrees become radians with the sign reversed, matching getAngle. For example, 270 gives
        // -3pi/2, so cos is 0 and sin is 1, and point 1 lands width units along +y from point 0.
        // Point 0 stays put, while point 1 is moved and detached.
        double radians = degrees * -0.017453292519943295D;
        movePoint(1, width * Math.cos(radians) + points[0].x, width * Math.sin(radians) + points[0].y);
    }
}
