/*
 * Draws an Origin as a small blue polygon marker in the 2D scene and lets the user drag it. update
 * builds the group node and polygon on its first call, then on each call translates the polygon to
 * the origin's position, marks the document dirty and repaints. setActive makes that polygon the
 * drag handle when geometry controls are enabled, and processDrag moves the origin only while the
 * handle is the active part.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Origin;

import esign.AffineTransform2D;
import esign.GroupNode;
import esign.PolygonElement;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * Origin2D
 *
 */
public class Origin2D extends Representation2D {
  //
  public Origin origin;
  //
  public PolygonElement handle;
  /**
   * Marker polygon points relative to the origin, which update applies as a translation.
   */
  public static final double[][] handleOffsets = new double[][] {
      {-0.25, -0.25, 0},
      {0.1, -0.1, 0}
  };
  /**
   * Constructor
   */
  public Origin2D(Origin o) {
    super(o);
    origin = o;
    // Picks the scene layer that registerUse looks up, so it must be set before registerUse runs.
    layerIndex = 3;
  }
  /**
   * Update document representation.
   */
  public void update() {
    if (node == null) {
      node = new GroupNode(null, canvas.getDocument());
      node.userData = this;
      attachNode();
      PolygonElement h = new PolygonElement(null, canvas.getDocument());
      h.setPoints(handleOffsets);
      h.setStrokeWidth(0.0);
      h.setFillColor(Color.blue);
      node.appendChild(h);
    }
    // Read back from the node so first and later calls share one path.
    PolygonElement h = (PolygonElement) node.getChild(0);
    h.setTransform(AffineTransform2D.createTranslation(origin.position.x,
                                       origin.position.y));
    canvas.getDocument().dirty = true;
    canvas.getGraphicsManager().getContainer().repaint();
  }
  /**
   * Add interaction handles.
   * @param active boolean
   */
  public final void setActive(boolean active) {
    if (active) {
      // Needs node to exist, so update must have run through registerUse first.
      handle = (PolygonElement) node.getChild(0);
      if (isGeometryControllsEnabled()) {
        activeParts.addElement(handle);
      }
      // set active part
      if (isGeometryControllsEnabled()) {
        activePart = handle;
      } else {
        activePart = null;
      }
      // Marks this representation as the current owner of the control layer; cleared again on
      // deactivation.
      docSource.userData = this;
    } else {
      docSource.userData = null;
      activeParts.removeAllElements();
    }
    update();
  }

  /**
   * Callback from interaction controller
   *
   * @param e MouseEvent
   * @param x double
   * @param y double
   */
  public void processDrag(MouseEvent e, double x, double y) {
    if (handle == activePart) {
      origin.move(x, y);
    }
  }

}
