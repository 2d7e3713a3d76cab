/*
 * Keeps a 3D representation's transform node in the browser's X3D scene, placed under either a
 * parent representation's node or the scene root, which is looked up by the name X3DRoot.
 * registerUse binds the browser and parent, marks the representation visible and calls update on
 * the parent and then on itself. unregisterUse drops these references, so isLive becomes false.
 * attach and detach pick parent or root by the same test, and setVisible calls them only when the
 * visible flag changes.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.RoomObject;
import com.belretra.x3d.X3DBrowser;

import esign.GroupNode2;
import esign.PointSource;
import esign.ShapeNode;
import esign.TransformNode2;
import esign.TypedNamed;

/**
 * Representation3D
 *
 */
abstract public class Representation3D extends Representation {
  //
  // document graph node
  //
  public TransformNode2 node;
  //
  // parent representation
  //
  public Representation3D parent;
  //
  // root scene graph
  //
  public GroupNode2 root;
  //
  // x3d viewer
  //
  public X3DBrowser browser;
  //
  // is visible
  //
  public boolean visible = false;
  //
  // constructor
  //
  public Representation3D(RoomObject o) {
    super(o);
  }
  //
  // register use
  //
  public void registerUse(X3DBrowser b, Representation3D p) {
    browser = b;
    parent = p;
    root = (GroupNode2) browser.findNode("X3DRoot");
    visible = true;
    if (parent != null) {
      parent.update();
    }
    update();
  }
  //
  // unregister use
  //
  public void unregisterUse() {
    // Detach only while visible, because setVisible(false) may already have removed the node. The
    // references are cleared afterwards because detach still needs parent, root and node.
    if (visible) {
      detach();
    }
    visible = false;
    node = null;
    root = null;
    parent = null;
    browser = null;
  }
  //
  // is live
  //
  public boolean isLive() {
    if (browser != null) {
      return true;
    }
    return false;
  }
  //
  // get node
  //
  public TransformNode2 getNode() {
    return node;
  }
  //
  // add child
  //
  public void addChild(Representation3D rep) {
    // Does nothing when either node is still null.
    if (node != null && rep.node != null) {
      node.addChild(rep.node);
    }
  }
  //
  // remove child
  //
  public void removeChild(Representation3D rep) {
    if (node != null && rep.node != null) {
      // update runs only when a child node was actually removed.
      node.removeChild(rep.node);
      update();
    }
  }
  /**
   * Attach node.
   */
  public final void attach() {
    if (parent != null) {
      parent.addChild(this);
    } else {
      root.addChild(node);
    }
  }
  /**
   * Detach node.
   */
  public final void detach() {
    if (parent != null) {
      parent.removeChild(this);
    } else {
      root.removeChild(node);
    }
  }
  //
  // set highlighted
  //
  public void setHighlighted(boolean m) {
  }
  //
  // set visible
  //
  public void setVisible(boolean f) {
    if (f) {
      if (!visible) {
        attach();
        visible = true;
      }
    } else {
      if (visible) {
        detach();
        visible = false;
      }
    }
  }
  //
  // process selection
  //
  public void setSelected(boolean f) {
  }
  // find node
  //
  public TypedNamed findNode(TypedNamed n,
                                     String name) {
    TypedNamed r;
    TypedNamed c[] = null;
    // Children come from group children, point source choices, or a shape's geometry and
    // appearance. Any other node, including null, has no children and yields null.
    if (n instanceof GroupNode2) {
      c = ((GroupNode2) n).getChildren();
    } else if (n instanceof PointSource) {
      c = ((PointSource) n).getChoices();
    } else if (n instanceof ShapeNode) {
      ShapeNode r2 = (ShapeNode) n;
      c = new TypedNamed[] {
          r2.getGeometry(), r2.getAppearance()
      };
    }
    if (c != null) {
      for (int i = 0; i < c.length; i++) {
        String nm = c[i] != null ? c[i].getName() : null;
        if (nm != null && nm.equals(name)) {
          r = c[i];
        } else {
          r = null;
        }
        if (r != null) {
          return r;
        }
      }
      // search deeper
      for (int i = 0; i < c.length; i++) {
        r = findNode(c[i], name);
        if (r != null) {
          return r;
        }
      }
    }
    return null;
  }
}
