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

/**
 * This class represents an expansion joint.
 */
public class ExpansionJoint extends RoomObject implements Standalone {
  public Vector2d[] points = new Vector2d[2];
  public Vector2d direction = new Vector2d();
  public double[][] polygon = new double[2][4];
  public double[][] localPolygon = new double[2][4];
  public AffineTransform2D transform = new AffineTransform2D();

  // 3D representation of this object.
  public Vector4f rotation = new Vector4f(0.0f, 1.0f, 0.0f, 0.0f);
  public Vector3f2 translation = new Vector3f2(0.0f, 0.005f, 0.0f);
  public double width = -1;
  public double depth = 0.01;
  public float elevation = 0.0002f;

  public UnitValue positionX1Value = new UnitValue(LengthUnits.getUnitSystem());
  public UnitValue positionY1Value = new UnitValue(LengthUnits.getUnitSystem());
  public UnitValue positionX2Value = new UnitValue(LengthUnits.getUnitSystem());
  public UnitValue positionY2Value = new UnitValue(LengthUnits.getUnitSystem());
  public UnitValue widthValue = new UnitValue(LengthUnits.getUnitSystem());
  private double[][] tempPolygon = new double[2][1];
  public UnitValue angleValue = new UnitValue(AngleUnit.getUnitSystem());
  public UnitValue depthValue = new UnitValue(LengthUnits.getUnitSystem());

  public ExpansionJoint() {
    points[0] = new Vector2d(0, 0);
    points[1] = new Vector2d(0, 10);
    update();

    ParameterGroup parameterGroup = new ParameterGroup("ParameterGroup");
    parameterGroup.setPrefix("ExpansionJoint.param.");
    parameterGroup.setControllType(2);
    parameters.add(parameterGroup);
    parameterGroup.add(new Parameter("PositionX1"));
    parameterGroup.add(new Parameter("PositionY1"));
    parameterGroup.add(new Parameter("PositionX2"));
    parameterGroup.add(new Parameter("PositionY2"));
    parameterGroup.add(new Parameter("Width"));
    parameterGroup.add(new Parameter("Angle"));
    parameterGroup.add(new Parameter("Depth"));
  }

  @Override
  public String getXMLTagName() {
    return "ExpansionJoint";
  }
  @Override
  public Bounds3D getBounds() {
    // The plan polygon's y extent becomes z, and the height is made tiny but non-zero.
    Bounds3D bounds = toBounds(polygon);
    bounds.z = bounds.y;
    bounds.y = 0;
    bounds.depth = bounds.height;
    bounds.height = 0.0000001;
    return bounds;
  }

  public final void updatePolygon() {
    // Fill up polygon points in model coordinates in order (0, D/2),
    // (0, -D/2),
    // (L, -D/2), (L, D/2).
    double hd = depth / 2;
    // With width 10 and depth 0.01 this gives (0,0.005), (0,-0.005), (10,-0.005), (10,0.005).
    localPolygon[0][0] = 0;
    localPolygon[1][0] = hd;
    localPolygon[0][1] = 0;
    localPolygon[1][1] = -hd;
    localPolygon[0][2] = width;
    localPolygon[1][2] = -hd;
    localPolygon[0][3] = width;
    localPolygon[1][3] = hd;
    // Convert the local polygon to room coordinates.
    transform.transformPoints(localPolygon, 0, polygon, 0, localPolygon[0].length);
  }

  public void update() {
    // Direction vector from the first to the second point.
    direction.x = points[1].x - points[0].x;
    direction.y = points[1].y - points[0].y;
    // When both points coincide the width is 0, and the transform and rotation below keep their
    // previous values.
    double lengthSquared = direction.x * direction.x + direction.y * direction.y;
    if(lengthSquared < 0) {
    	width = 0.0;
    }
    else {
	    // Calculate the length.
	    width = Math.sqrt(lengthSquared);
    }
    
    // Update transform.
    if(width != 0.0) {
      double vx, vy;
      vx = direction.x / width;
      vy = direction.y / width;
      // Built from the unit direction and the first point, so local (w, 0) maps onto the second
      // point for w equal to the width.
      transform.setTransform(vx, vy, -vy, vx, points[0].x, points[0].y);
      transform.refresh();
      
  	  // alpha is the negated plan angle: the first point (0,0) and second point (0,10) give vx 0,
  	  // vy 1 and alpha -PI/2, which getAngle reports as 270.
  	  if(vy < 0) {
  		rotation.alpha = (float)Math.acos(vx);
	  }
	  else {
  		rotation.alpha = (float)-Math.acos(vx);
	  }
    }
    
    // Update 3D variables.
    translation.x = (float)points[0].x;
    // The 3D position uses room y as z and a fixed elevation as height; this overwrites the
    // initial translation.y.
    translation.y = elevation;
    translation.z = (float)points[0].y;
    updatePolygon();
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

  /**
   * Returns the actual width.
   */
  public double getWidthInternal() {
    return width;
  }

  /**
   * Returns the actual depth.
   */
  public double getDepthInternal() {
    return depth;
  }

  /**
   * Notifies the room object that the position of one of the points has changed.
   */
  public void movePoint(int index, double x, double y) {
    // Only index 0 or 1 is valid.
    points[index].set(x, y);
    update();
  }

  /**
   * Calls movePoint(index, x, y) for the specified point but performs snaps. The method
   * snaps to other room objects. If nothing is found it performs angle snaps.
   * 
   * @param index
   *        The point index (0 or 1).
   * @param x
   *        The x-component of the new point.
   * @param y
   *        The y-component of the new point.
   */
  public void movePointSnap(int index, double x, double y) {
    boolean snapped = room.snapPoint(this, index, x, y);
    update();

    // There was nothing to snap to so we may perform angle snaps.
    if(!snapped && room.isAngleSnap()) {
      double angle = rotation.alpha;
      double pi_o_4 = Math.PI / 4;
      double a = 0.087;
      // Angle snap to multiples of 45 degrees within 0.087 rad on either side; e.g. alpha 0.80
      // gives 0.80 % 0.785 = 0.015 < 0.087, so it snaps to 0.785. The abs covers negative
      // remainders from negative angles.
      double delta = Math.abs(angle % pi_o_4);
      if(delta < a || delta > pi_o_4 - a) {
        double c = Math.round(angle / pi_o_4);
        angle = (float)(c * pi_o_4);
        // alpha is already negated here, and setAngleInternal negates it again, so the point lands
        // on the snapped direction.
        setAngleInternal(angle, index);
      }
    }
  }

  /**
   * Moves one point around the other one so that the joint has a new angle.
   * 
   * @param angle
   *        The new angle.
   * @param fixPoint
   *        The index of the point to move; the other point stays in place.
   */
  public void setAngleInternal(double angle, int fixPoint) {
    // Negate the passed angle to use the standard room coordinate system
    // - otherwise the getAngle() would return not exactly the set angle.
    angle = -angle;

    // Index 1 swings the second point around the first; index 0 swings the first around the
    // second; any other index does nothing.
    if(fixPoint == 1) {
      movePoint(1, width * Math.cos(angle) + points[0].x, width * Math.sin(angle)
          + points[0].y);
    }
    else if(fixPoint == 0) {
      movePoint(0, points[1].x - width * Math.cos(angle), points[1].y - width
          * Math.sin(angle));
    }
  }

  @Override
  public Vector2d getPoint(int index) {
    // Returns the live point; changing it directly skips update.
    return points[index];
  }

  public double[][] getPolygon() {
    return polygon;
  }

  public double[][] getLocalPolygon() {
    return localPolygon;
  }

  public void setPoint(int index, Vector2d point) {
    points[index].set(point);
    update();
  }

  /**
   * Sets the depth and updates the object.
   */
  public void setDepthInternal(double depth) {
    // Unlike setDepth, this accepts zero or negative depths.
    this.depth = depth;
    update();
  }

  /**
   * Writes the object as XML.
   */
  @Override
  public void writeAttributes(XMLWriter writer) throws IOException {
    super.writeAttributes(writer);
    writer.writeAttribute("x1", Double.toString(points[0].x));
    writer.writeAttribute("y1", Double.toString(points[0].y));
    writer.writeAttribute("x2", Double.toString(points[1].x));
    writer.writeAttribute("y2", Double.toString(points[1].y));
    writer.writeAttribute("depth", Double.toString(depth));
  }

  /**
   * Parses the attributes of the object from a Hashtable.
   * 
   * @return the result of the superclass parsing.
   */
  @Override
  public boolean parseAttributes(Hashtable attributes) {
    String value;
    // Missing attributes keep their current values; malformed numbers throw NumberFormatException
    // before update runs.
    if((value = (String)attributes.get("x1")) != null) {
      points[0].x = Double.valueOf(value).doubleValue();
    }
    if((value = (String)attributes.get("y1")) != null) {
      points[0].y = Double.valueOf(value).doubleValue();
    }
    if((value = (String)attributes.get("x2")) != null) {
      points[1].x = Double.valueOf(value).doubleValue();
    }
    if((value = (String)attributes.get("y2")) != null) {
      points[1].y = Double.valueOf(value).doubleValue();
    }
    if((value = (String)attributes.get("depth")) != null) {
      depth = Double.valueOf(value).doubleValue();
    }
    update();
    return super.parseAttributes(attributes);
  }

  // Unit-aware parameter accessors.
  public UnitValue getPositionX1() {
    // Each getter reuses and overwrites the same UnitValue instance on every call.
    LengthUnits.getUnitTable().toUnitValue(
        new BigDecimal(points[0].x - room.getOriginX()), positionX1Value);
    return positionX1Value;
  }

  public void setPositionX1(UnitValue value) {
    double x = LengthUnits.getUnitTable().fromUnitValue(value).doubleValue();
    movePoint(0, x + room.getOriginX(), points[0].y);
  }

  public UnitValue getPositionY1() {
    // Y is shown relative to the room origin with its sign flipped; setPositionY1 and
    // setPositionY2 undo this.
    LengthUnits.getUnitTable()
        .toUnitValue(new BigDecimal(-points[0].y + room.getOriginY()), positionY1Value);
    return positionY1Value;
  }

  public void setPositionY1(UnitValue value) {
    double y = -LengthUnits.getUnitTable().fromUnitValue(value).doubleValue();
    movePoint(0, points[0].x, y + room.getOriginY());
  }

  public UnitValue getPositionX2() {
    LengthUnits.getUnitTable().toUnitValue(
        new BigDecimal(points[1].x - room.getOriginX()), positionX2Value);
    return positionX2Value;
  }

  public void setPositionX2(UnitValue value) {
    double x = LengthUnits.getUnitTable().fromUnitValue(value).doubleValue();
    movePoint(1, x + room.getOriginX(), points[1].y);
  }

  public UnitValue getPositionY2() {
    LengthUnits.getUnitTable()
        .toUnitValue(new BigDecimal(-points[1].y + room.getOriginY()), positionY2Value);
    return positionY2Value;
  }

  public void setPositionY2(UnitValue value) {
    double y = -LengthUnits.getUnitTable().fromUnitValue(value).doubleValue();
    movePoint(1, points[1].x, y + room.getOriginY());
  }

  public UnitValue getWidth() {
    LengthUnits.getUnitTable().toUnitValue(new BigDecimal(width), widthValue);
    return widthValue;
  }

  public void setWidth(UnitValue value) {
    double width = LengthUnits.getUnitTable().fromUnitValue(value).doubleValue();
    if(width <= 0) {
      return;
    }
    // Keeps the direction and the first point, placing the second point at the new width along the
    // current transform; zero or negative widths are ignored.
    tempPolygon[0][0] = width;
    tempPolygon[1][0] = 0;
    transform.transformPoints(tempPolygon, 0, tempPolygon, 0, 1);
    movePoint(1, tempPolygon[0][0], tempPolygon[1][0]);
  }

  public UnitValue getAngle() {
    // Maps alpha into [0, 360) degrees.
    double angle = rotation.alpha * 180 / Math.PI;
    if(angle < 0) {
      angle += 360.0;
    }
    AngleUnit.getUnitTable().toUnitValue(new BigDecimal(angle), angleValue);
    return angleValue;
  }

  public void setAngle(UnitValue value) {
    // Degrees to radians, negated to match the alpha convention; 90 degrees places the second
    // point at -y from the first.
    double angle = -0.017453292519943295
        * AngleUnit.getUnitTable().fromUnitValue(value).doubleValue();
    movePoint(1, width * Math.cos(angle) + points[0].x, width * Math.sin(angle)
        + points[0].y);
  }

  public UnitValue getDepth() {
    LengthUnits.getUnitTable().toUnitValue(new BigDecimal(depth), depthValue);
    return depthValue;
  }

  public void setDepth(UnitValue value) {
    double depth = LengthUnits.getUnitTable().fromUnitValue(value).doubleValue();
    if(depth <= 0) {
      return;
    }
    
    this.depth = depth;
    update();
  }
}
