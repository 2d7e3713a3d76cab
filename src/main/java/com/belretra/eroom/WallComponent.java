package com.belretra.eroom;

import com.belretra.eroom.undoable.ReshapeWallComponentUndoableEdit;
import com.belretra.unit.UnitValue;
import com.belretra.xml.XMLWriter;

import esign.Bounds3D;
import esign.DoubleRectangle;
import esign.LengthUnits;
import esign.UndoHistory;
import esign.Vector2d;

import java.awt.Color;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

/** A component on a wall, like a doorway, window, fireplace etc. */
public abstract class WallComponent extends RoomObject
{
  /** A point of a niche polygon (the floor outline leaves these out) */
  public static class Vector2dNiche extends Vector2d {
  }

  /** The parent wall */
  public Wall wall;
  /** The front shape of this component (the 'hole' in the wall) */
  public DoubleRectangle frontShape;
  /** The depths of niches front and back */
  public double[] nicheDepths;
  /** The vertical position (from floor upwards) of the upper edge of the front shape as a niche */
  public double nicheHeightInternal;
  /** Buffer for positions converted to absolute model coordinates */
  public double[][] transformedPoints;
  /** Buffer for points of niche polygons */
  public Vector[] nichePoints;
  /** Buffer for list of points */
  public Vector points;
  /** Is the parent object a closed group ? */
  public double closedGroup;

  // UnitValues for GUI
  /* position X */
  public UnitValue positionXValue;
  /* position Y */
  public UnitValue positionYValue;
  /** width */
  public UnitValue widthValue;
  /** height */
  public UnitValue heightValue;
  /** front niche */
  public UnitValue frontNicheValue;
  /** back niche */
  public UnitValue backNicheValue;
  /** height of front and back niches */
  public UnitValue nicheHeightValue;

  public WallComponent(double width, double height, Color color)
  {
    super();
    frontShape = new DoubleRectangle();
    points = new Vector();
    nichePoints = new Vector[2];
    nicheDepths = new double[] {0, 0};
    nicheHeightInternal = 0;
    transformedPoints = new double[2][4];
    nichePoints[0] = new Vector();
    nichePoints[1] = new Vector();
    frontShape.width = width;
    frontShape.height = height;
    positionXValue =  new UnitValue(LengthUnits.getDefaultUnit());
    positionYValue =  new UnitValue(LengthUnits.getDefaultUnit());
    widthValue =  new UnitValue(LengthUnits.getDefaultUnit());
    heightValue =  new UnitValue(LengthUnits.getDefaultUnit());
    frontNicheValue =  new UnitValue(LengthUnits.getDefaultUnit());
    backNicheValue =  new UnitValue(LengthUnits.getDefaultUnit());
    nicheHeightValue =  new UnitValue(LengthUnits.getDefaultUnit());
    for (int i = 0; i < 4; i++) points.addElement(new Vector2d()); // reserve space for component boundary polygon
    for (int i = 0; i < 4; i++) nichePoints[0].addElement(new Vector2dNiche()); // space for front niche polygon
    for (int i = 0; i < 4; i++) nichePoints[1].addElement(new Vector2dNiche()); // space for back niche polygon
  }
  public RoomObject getParent()
  {
    return wall;
  }

  /** called when added to a room; swaps the niche depths if the closed group state of the wall has changed */
  public void processAdd()
  {
    double cg;
    if (
      ( (cg = wall.isClosedGroup()) > 0 && closedGroup <= 0) ||
      (cg <= 0 && closedGroup > 0))
      {
        double d;
        d = nicheDepths[0];
        nicheDepths[0] = nicheDepths[1];
        nicheDepths[1] = d;
        closedGroup = cg;
      }
  }

  /** returns a 3-D bounding cube of this object in room coordinates
   * @return bounding cube in room coordinates
   */
  public Bounds3D getBounds()
  {
    double[][] coordinates;
    coordinates = getTopPoints(null);
    wall.getTransform().transform(coordinates, 0, coordinates, 0, coordinates[0].length);

    Bounds3D r;
    r = toBounds(coordinates);

    // the floor plan extent becomes x/z, the vertical extent comes from the front shape
    r.z=r.y;
    r.y=frontShape.y;
    r.depth=r.height;
    r.height=frontShape.height;
    return r;
  }

  /** gets the front shape of this wall component */
  public DoubleRectangle getFrontShape()
  {
    return frontShape;
  }

  /** returns outer polygon in wall coordinates */
  public double[][] getTopPoints(final double[] depthCoords)
  {
    if (wall == null) return (double[][]) null;
    double[] depths = (depthCoords == null) ? wall.getDepthCoords() : depthCoords;
    final double right = frontShape.x + frontShape.width;
    final double[][] itemPoints =
    {
        {frontShape.x, frontShape.x, right, right},
        {depths[1], depths[0], depths[0], depths[1]}};
    return itemPoints;
  }

  /** returns niche polygons in wall coordinates;
   * side 0 gives the front niche polygon; side 1 the back niche polygon */
  public double[][] getTopPointsNiche(final int side, final double[] depthCoords)
  {
    if (wall == null) return (double[][]) null;
    double[] depths = (depthCoords == null) ? wall.getDepthCoords() : depthCoords;
    final double right = frontShape.x + frontShape.width;
    double frontYNiche = depths[0];
    double backYNiche = depths[1];
    if (side == 0)
      frontYNiche =
          depths[1] - nicheDepths[0];
    else
      backYNiche =
          depths[0] + nicheDepths[1];
    final double[][] itemPoints =
    {
        {frontShape.x, frontShape.x, right, right},
        {backYNiche, frontYNiche, frontYNiche, backYNiche}};
    return itemPoints;
  }
  /** returns the World polygon of the given niche */
  public Vector getNichePoints(int side, double[] depthCoords)
  {
    double right;
    right = frontShape.x + frontShape.width;
    if (depthCoords == null)
      depthCoords = wall.getDepthCoords();
    Vector npoints = null;
    if (side == 1)
    {
      double y0 = depthCoords[0];
      double y1 = depthCoords[0] + nicheDepths[1];
      npoints = nichePoints[1];
      // rectangle (facing inside)
      transformedPoints[0][0] = frontShape.x;
      transformedPoints[1][0] = y0;
      transformedPoints[0][1] = frontShape.x;
      transformedPoints[1][1] = y1;
      transformedPoints[0][2] = right;
      transformedPoints[1][2] = y1;
      transformedPoints[0][3] = right;
      transformedPoints[1][3] = y0;
    } else
    {
      double y0 = depthCoords[1] - nicheDepths[0];
      double y1 = depthCoords[1];
      npoints = nichePoints[0];
      // rectangle (facing inside)
      transformedPoints[0][0] = frontShape.x;
      transformedPoints[1][0] = y1;
      transformedPoints[0][1] = frontShape.x;
      transformedPoints[1][1] = y0;
      transformedPoints[0][2] = right;
      transformedPoints[1][2] = y0;
      transformedPoints[0][3] = right;
      transformedPoints[1][3] = y1;
    }
    wall.getTransform().transform(transformedPoints, 0, transformedPoints, 0, 4);
    for (int i = 0; i < 4; i++)
    {
      ( (Vector2d) npoints.elementAt(i)).set(transformedPoints[0][i], transformedPoints[1][i]);
    }
    return (Vector) nichePoints[side];
  }
  /** returns true if niche geometry needs to be inserted into floor geometry; used for fireplace */
  public boolean includeNicheInFloor(int side)
  {
    return !(nicheDepths[side] == 0.0 || nicheHeightInternal == 0.0);
  }
  /** returns the niche parameters of this component;
   * [0]=front, [1]=back, [2]=nicheHeight
   */
  public double[] getNicheParams()
  {
    return new double[] {nicheDepths[0], nicheDepths[1], nicheHeightInternal};
  }
  /**
   * gets the parent wall
   */

  public Wall getWall()
  {
    return wall;
  }
  /** returns the bounding box of this WallComponent as a list of 2D points in World coordinates */
  public Vector getPoints()
  {
    final double[][] itemPoints;

    if ((itemPoints = getTopPoints(null)) == null) return null;
    wall.getTransform().transform(itemPoints, 0, itemPoints, 0, itemPoints[0].length);
    for (int i = 0; i < itemPoints[0].length; i++)
      ((Vector2d) points.elementAt(i)).set(itemPoints[0][i], itemPoints[1][i]);
    return points;
  }
  /** should be called when removed from a room
   * the wall is notified that the wall component has been removed*/
  public void processRemoval()
  {
    if (wall != null)
      wall.remove(this);
  }
  /** sets the absolute x-position of this component on the wall */
  public void setX(double x)
  {
    move(x - frontShape.x, 0);
  }
  /** moves this component on the wall
   * @param x the relative x amount by which this component is moved along the wall
   * @param y the relative y amount by which this component is moved along the wall*/
  public void move(double x, double y)
  {
    double oldX = frontShape.x;
    double oldY = frontShape.y;
    frontShape.x += x;
    frontShape.y += y;
    if (!(frontShape.y >= nicheHeightInternal && wall.checkComponentConstraints(this)))
    {
      frontShape.x = oldX;
      frontShape.y = oldY;
      return;
    }
    wall.insertComponent(this);
    updateRepresentations();
    if (nicheDepths[0] == 0 && nicheDepths[1] == 0)
      wall.updateRepresentations();
    else
      wall.updateGeometry(false, false, null);
    updateDimensioningLines();
  }
  /** changes the size of this component on the wall
   * @param x the relative x amount by which this component's width is changed
   * @param y the relative y amount by which this component's height is changed*/
  public void resize(double x, double y)
  {
    // checks boundaries
    double oldW = frontShape.width;
    double oldH = frontShape.height;
    double oldX = frontShape.x;
    double oldY = frontShape.y;
    frontShape.width += x;
    frontShape.height += y;
    if (frontShape.x + frontShape.width > wall.getWidthInternal())
      frontShape.x = wall.getWidthInternal() - frontShape.width;
    if (frontShape.y + frontShape.height > wall.getHeightInternal())
    {
      frontShape.y = wall.getHeightInternal() - frontShape.height;
      if (frontShape.y < nicheHeightInternal)
        frontShape.y = oldY;
    }
    if (!wall.checkComponentConstraints(this))
    {
      frontShape.width = oldW;
      frontShape.height = oldH;
      frontShape.x = oldX;
      frontShape.y = oldY;
      return;
    }
    updateRepresentations();
    if (nicheDepths[0] == 0 && nicheDepths[1] == 0)
      wall.updateRepresentations();
    else
      wall.updateGeometry(false, false, null);
    updateDimensioningLines();
  }

  /** resets bounds of this component on the wall */
  public void setBounds(DoubleRectangle b)
  {
    DoubleRectangle oldB = new DoubleRectangle(frontShape.x, frontShape.y, frontShape.width, frontShape.height);
    frontShape.setRect(b.x, b.y, b.width, b.height);
    if (!wall.checkComponentConstraints(this))
    {
      frontShape.setRect(oldB.x, oldB.y, oldB.width, oldB.height);
      return;
    }
    updateRepresentations();
    if (nicheDepths[0] == 0 && nicheDepths[1] == 0)
      wall.updateRepresentations();
    else
      wall.updateGeometry(false, false, null);
    updateDimensioningLines();
  }

  public void resizeNiches(double ndFront, double ndBack, double nh)
  {
    double h;
    if ((h = wall.getDepthInternal()) > ndFront + ndBack && frontShape.y >= nh)
    {
      nicheDepths[0] = ndFront;
      nicheDepths[1] = ndBack;
      nicheHeightInternal = nh;
      wall.updateGeometry(false, false, null);
    }
  }

/** notifies this object that the parameters (geometry, color, texture) have changed and updates any Representations */
  public void update()
  {
    updateRepresentations();
  }
  /** sets the color of this wall component. base version does nothing*/
  public void setColor(Color c)
  {
  }
  /** sets the texture of this wall component. base version does nothing*/
  public void setTexture(String textureName)
  {
  }
  public void setFrontShape(DoubleRectangle rectangle)
  {
    frontShape.copyFrom(rectangle);
  }
  /** sets the front or back niche depth of this object; also call resizeNiche to validate depths */
  public void setNicheDepth(int side, double d)
  {
    nicheDepths[side] = d;
  }
  /** sets the niche height */
  public void setNicheHeightInternal(double d)
  {
    nicheHeightInternal = d;
  }

  public void writeAttributes(XMLWriter writer) throws IOException
  {
    super.writeAttributes(writer);
    writer.writeAttribute("x", Double.toString(frontShape.x));
    writer.writeAttribute("y", Double.toString(frontShape.y));
    writer.writeAttribute("width", Double.toString(frontShape.width));
    writer.writeAttribute("height", Double.toString(frontShape.height));
    writer.writeAttribute("nicheDepthFront", Double.toString(nicheDepths[0]));
    writer.writeAttribute("nicheDepthBack", Double.toString(nicheDepths[1]));
    writer.writeAttribute("nicheHeight", Double.toString(nicheHeightInternal));
  }

  public boolean parseAttributes(Hashtable attributes)
  {
    String value;
    if ( (value = (String) attributes.get("x")) != null)
      frontShape.x = Double.valueOf(value).doubleValue();
    if ( (value = (String) attributes.get("y")) != null)
      frontShape.y = Double.valueOf(value).doubleValue();
    if ( (value = (String) attributes.get("width")) != null)
      frontShape.width = Double.valueOf(value).doubleValue();
    if ( (value = (String) attributes.get("height")) != null)
      frontShape.height = Double.valueOf(value).doubleValue();
    if ( (value = (String) attributes.get("nicheDepthFront")) != null)
      nicheDepths[0] = Double.valueOf(value).doubleValue();
    if ( (value = (String) attributes.get("nicheDepthBack")) != null)
      nicheDepths[1] = Double.valueOf(value).doubleValue();
    if ( (value = (String) attributes.get("nicheHeight")) != null)
      nicheHeightInternal = Double.valueOf(value).doubleValue();
    return super.parseAttributes(attributes);
  }

  /** getter and setter for the unit values: position x, y, width, height, niche front, back, height */
  public UnitValue getPositionX()
  {
    LengthUnits.getInstance().toUnitValue(new BigDecimal(frontShape.x), positionXValue);
    return positionXValue;
  }
  public void setPositionX(UnitValue uv)
  {
    double d = LengthUnits.getInstance().toInternal(uv).doubleValue();
    move(d - frontShape.x, 0);
  }
  public UnitValue getPositionY()
  {
    LengthUnits.getInstance().toUnitValue(new BigDecimal(frontShape.y), positionYValue);
    return positionYValue;
  }
  public void setPositionY(UnitValue uv)
  {
    double d = LengthUnits.getInstance().toInternal(uv).doubleValue();
    move(0, d - frontShape.y);
  }
  public UnitValue getWidth()
  {
    LengthUnits.getInstance().toUnitValue(new BigDecimal(frontShape.width), widthValue);
    return widthValue;
  }
  public void setWidth(UnitValue uv)
  {
    double d = LengthUnits.getInstance().toInternal(uv).doubleValue();

    if (d <= 0) return;
    final UndoHistory uHistory;
    ReshapeWallComponentUndoableEdit edit= null;
    if ((uHistory = getRoom().getUndoManager()).getUpdateLevel() > 0)
    {
      edit = new ReshapeWallComponentUndoableEdit(this);
      edit.beginEdit();
    }
    resize(d - frontShape.width, 0);
    if (edit != null)
    {
      edit.endEdit();
      if (edit.changed()) uHistory.postEdit(edit);
    }
  }
  public UnitValue getHeight()
  {
    LengthUnits.getInstance().toUnitValue(new BigDecimal(frontShape.height), heightValue);
    return heightValue;
  }
  public void setHeight(UnitValue uv)
  {
    final double d;
    if ((d = LengthUnits.getInstance().toInternal(uv).doubleValue())<0) return;

    UndoHistory uHistory;
    ReshapeWallComponentUndoableEdit edit= null;
    if ((uHistory = getRoom().getUndoManager()).getUpdateLevel() > 0)
    {
      edit = new ReshapeWallComponentUndoableEdit(this);
      edit.beginEdit();
    }
    resize(0, d - frontShape.height);
    if (edit != null)
    {
      edit.endEdit();
      if (edit.changed()) uHistory.postEdit(edit);
    }
  }
  public UnitValue getFrontNiche()
  {
    double d;
    if (wall.isClosedGroup() > 0)
      d = nicheDepths[0];
    else
      d = nicheDepths[1];
    LengthUnits.getInstance().toUnitValue(new BigDecimal(d), frontNicheValue);
    return frontNicheValue;
  }
  public void setFrontNiche(UnitValue uv)
  {
    double ndFront = LengthUnits.getInstance().toInternal(uv).doubleValue();
    if (wall.isClosedGroup() > 0)
      resizeNiches(ndFront, nicheDepths[1], nicheHeightInternal);
    else
      resizeNiches(nicheDepths[0], ndFront, nicheHeightInternal);
  }
  public UnitValue getBackNiche()
  {
    double d;
    if (wall.isClosedGroup() > 0)
      d = nicheDepths[1];
    else
      d = nicheDepths[0];
    LengthUnits.getInstance().toUnitValue(new BigDecimal(d), backNicheValue);
    return backNicheValue;
  }
  public void setBackNiche(UnitValue uv)
  {
    double ndBack = LengthUnits.getInstance().toInternal(uv).doubleValue();
    if (wall.isClosedGroup() > 0)
      resizeNiches(nicheDepths[0], ndBack, nicheHeightInternal);
    else
      resizeNiches(ndBack, nicheDepths[1], nicheHeightInternal);
  }
  public UnitValue getNicheHeight()
  {
    LengthUnits.getInstance().toUnitValue(new BigDecimal(nicheHeightInternal), nicheHeightValue);
    return nicheHeightValue;
  }
  public void setNicheHeight(UnitValue uv)
  {
    double n;
    if ((n = LengthUnits.getInstance().toInternal(uv).doubleValue())<0) return;
    resizeNiches(nicheDepths[0], nicheDepths[1], n);
  }

}
