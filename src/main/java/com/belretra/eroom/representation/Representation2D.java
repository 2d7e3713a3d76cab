/*
 * Base for the 2D views of room objects: each owns one GroupNode, attached under its parent's node
 * if it has a parent, otherwise directly in the scene layer chosen by layerIndex. registerUse must
 * run first; it binds the scene, parent, layer and control layer, then calls update so the
 * subclass builds the node. setVisible and unregisterUse detach and reattach that node, and
 * setHighlighted restyles its first child. Selection, zoom and drag callbacks reach subclasses
 * through the setActive, applyScale and processDrag hooks.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.RoomObject;

import esign.GroupNode;
import esign.NamedElement;
import esign.Scene2;
import esign.SvgGraphicElement;
import esign.ViewerScaleListener;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Representation2D
 *
 */
abstract public class Representation2D extends Representation
    implements ViewerScaleListener {
  //
  // document graph node
  //
  public GroupNode node;
  //
  // parent representation
  //
  public Representation2D parent;
  //
  // interaction control layer of the document
  //
  public GroupNode docSource;
  //
  // scene graph layer
  //
  public GroupNode layer;
  /**
   * Read in registerUse, so a subclass sets it in its constructor.
   */
  public int layerIndex = 0;
  //
  // main wall shape
  //
  public NamedElement wallShape;
  //
  // scene 2d
  //
  public Scene2 canvas;
  //
  // is visible
  //
  public boolean visible = false;
  //
  // active part
  //
  public NamedElement activePart;
  //
  // active parts
  //
  public Vector activeParts = new Vector(3, 1);
  //
  // drag offset
  //
  public double dragX;
  /**
   * Pointer coordinates recorded at press time by processActivePart.
   */
  public double dragY;
  //
  // stroke saved while highlighted
  //
  public Color savedColor = null;
  /**
   * Filled by setHighlighted(true) and written back by setHighlighted(false).
   */
  public double savedLineWidth;
  //
  // constructor
  //
  public Representation2D(RoomObject o) {
    super(o);
  }
  //
  // register use
  //
  public void registerUse(Scene2 c, Representation2D p) {
    canvas = c;
    parent = p;
    // The layer and parent are set before update because attachNode, called from update, needs
    // them.
    layer = canvas.getLayer(layerIndex);
    docSource = canvas.getDocument().getControlLayer();
    visible = true;
    update();
  }
  //
  // unregister use
  //
  public void unregisterUse() {
    // Detaches only a node that is currently shown; a hidden node is already out of the tree.
    if (visible) {
      if (parent != null && parent.node != null) {
        parent.node.removeChild(node);
      } else {
        layer.removeChild(node);
      }
    }
    visible = false;
    canvas.getGraphicsManager().getContainer().repaint();
    // Clearing node makes the next update build a fresh node.
    node = null;
    docSource = null;
    parent = null;
    canvas = null;
  }
  //
  // is live
  //
  public boolean isLive() {
    if (canvas != null) {
      return true;
    }
    return false;
  }
  //
  // get node
  //
  public GroupNode getNode() {
    return node;
  }
  //
  // attach node
  //
  public final void attachNode() {
    // If a parent is set, its node must already exist.
    if (parent != null) {
      parent.node.appendChild(node);
    } else {
      layer.appendChild(node);
    }
  }
  //
  // set highlighted
  //
  public void setHighlighted(boolean f) {
    if (node != null) {
      // Only the first child is restyled, which is the main shape that subclasses append first.
      SvgGraphicElement c =
          (SvgGraphicElement) node.getChild(0);
      if (c != null) {
        if (f) {
          savedColor = c.strokeColor;
          c.setStrokeColor(Color.red);
          savedLineWidth = c.strokeWidth;
          // A width of 0.05 document units makes the highlight stand out.
          c.setStrokeWidth(0.05);
        } else {
          c.setStrokeColor(savedColor);
          c.setStrokeWidth(savedLineWidth);
        }
      }
    }
  }
  //
  // set visible
  //
  public void setVisible(boolean f) {
    if (f) {
      if (!visible) {
        attachNode();
        visible = true;
        canvas.getGraphicsManager().getContainer().repaint();
      }
    } else {
      if (visible) {
        if (parent != null && parent.node != null) {
          parent.node.removeChild(node);
          // The parent is redrawn after losing this child.
          parent.update();
        } else {
          layer.removeChild(node);
        }
        visible = false;
        canvas.getGraphicsManager().getContainer().repaint();
      }
    }
  }
  //
  // process selection
  //
  public void setSelected(boolean f) {
    if (f) {
      canvas.setSelectedElement(node);
    } else {
      canvas.setSelectedElement(null);
    }
    setActive(f);
  }
  //
  // set active
  //
  public void setActive(boolean active) {
  }
  //
  // view zoom
  //
  public void viewerScaleChanged(double scale) {
    // Scale changes are passed on only while there are interaction handles.
    if (activeParts.size() > 0) {
      applyScale(scale);
    }
  }
  //
  // apply scale changes to handle shapes
  //
  public void applyScale(double scale) {
  }
  //
  // initialize active part
  //
  public void processActivePart(NamedElement part,
                                boolean pressed,
                                double x, double y) {
    if (pressed) {
      // A press on a part outside activeParts keeps the previous active part, but the press point
      // is still stored.
      if (activeParts.contains(part)) {
        activePart = part;
      }
      dragX = x;
      dragY = y;
    } else {
      activePart = null;
    }
  }
  //
  // drag
  //
  public void processDrag(MouseEvent e, double x, double y) {
    // dummy function
  }

}
