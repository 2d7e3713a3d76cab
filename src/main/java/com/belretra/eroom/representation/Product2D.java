/*
 * Draws a Product as one rectangle inside its own group node in the 2D scene.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Product;

import esign.GroupNode;
import esign.RectElement;

/**
 * Product2D
 *
 */
public class Product2D extends Representation2D implements WallRepresentation {
  /**
   * Constructor
   */
  public Product2D(Product product) {
    super(product);
  }
  /**
   * Update document representation.
   */
  public void update() {
    if (node == null) {
      node = new GroupNode(null, canvas.getDocument());
      node.userData = this;
      attachNode();
      RectElement r = new RectElement(null, canvas.getDocument());
      node.appendChild(r);
    }
    // The rectangle is reset on every update to a fixed 4 by 1 box at the node's local origin; no
    // product data is read.
    RectElement r = (RectElement) node.getChild(0);
    r.setX(0.0);
    r.setY(0.0);
    r.setWidth(4.0);
    r.setHeight(1.0);
    canvas.getGraphicsManager().getContainer().repaint();
  }
}
