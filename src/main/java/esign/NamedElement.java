/*
 * Abstract XML element base that adds a namespace prefix, an id parsed from attributes and free
 * user data, and recurses through its child list for geometry and events. Bounds, point and
 * rectangle hit tests and broadcasts descend only into children that are NamedElement instances
 * and skip other nodes. Subclasses override getBounds, hitTest, hitTestRect or broadcast and call
 * the final children helpers to keep the recursion going.
 */
package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Element;
import com.belretra.xml.Node;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for XML element.
 */
public abstract class NamedElement
     extends    Element {

  public String   prefix          = "" ;
  public String   id              = "" ;
  public Object   userData ;

  /**
   * Constructs an empty node.
   */
  public NamedElement() {
    super() ;
  }

  /**
   * Constructs an empty node associated with a specified namespace prefix.
   */
  public NamedElement(String prefix, Document ownerDoc) {
    super() ;
    ownerDocument = ownerDoc ;
    setPrefix(prefix) ;
  }

  /**
   * Return the nodename (as in DOM).
   */
  public final String getNodeName() {
    // An empty or null prefix gives the bare local name; otherwise local name rect with prefix svg
    // gives svg:rect.
    if (prefix == null || prefix.equals("")) {
      return getLocalName() ;
    }
    else {
      return prefix + ":" + getLocalName() ;
    }
  }

  public DoubleRectangle getBounds() {
    return computeBounds() ;
  }

  /**
   * Returns the union of the children's bounds, or null if none has bounds.
   */
  public final DoubleRectangle computeBounds() {
    DoubleRectangle cumul = null ;
    if (children != null) {
      Enumeration e = children.elements() ;
      while (e.hasMoreElements()) {
        Node child = (Node) e.nextElement() ;
        if (child instanceof NamedElement) {
          DoubleRectangle bounds = ((NamedElement)child).getBounds() ;
          if (bounds != null) {
            if (cumul == null) {
              // The first bounds are copied, so later unions work on a new rectangle and not on
              // the child's own bounds object.
              cumul = new DoubleRectangle(
                              bounds.x, bounds.y,
                              bounds.width, bounds.height) ;
            }
            else {
              cumul = cumul.union(bounds) ;
            }
          }
        }
      }
    }
    return cumul ;
  }

  public void refreshLayout() {
    // Forwards the request up the ancestor chain, stopping at the first parent that is null or not
    // a NamedElement; the base version does no layout itself.
    if (parent != null && parent instanceof NamedElement) {
      ((NamedElement)parent).refreshLayout() ;
    }
  }

  public NamedElement hitTest(double x, double y) {
    return hitTestChildren(x, y) ;
  }

  public final NamedElement hitTestChildren(double x, double y) {
    NamedElement result = null ;
    if (children != null) {
      // Walks children from last to first and returns the first non-null hit, so a child later in
      // the list takes precedence; null when nothing is hit or there are no children.
      for (int i = children.size()-1 ; i>=0 ; i--) {
        Node child = (Node)children.elementAt(i) ;
        if (child instanceof NamedElement) {
          result = ((NamedElement)child).hitTest(x, y) ;
          if (result != null) {
            break ;
          }
        }
      }
    }
    return result ;
  }

  public NamedElement hitTestRect(double x, double y, double width, double height) {
    return hitTestRectChildren(x, y, width, height) ;
  }

  public final NamedElement hitTestRectChildren(double x, double y, double width, double height) {

    NamedElement result = null ;

    if (children != null) {
      // Same reverse order and first-hit rule as the point test.
      for (int i = children.size()-1 ; i>=0 ; i--) {
        Node child = (Node)children.elementAt(i) ;
        if (child instanceof NamedElement) {
          result = ((NamedElement)child).hitTestRect(x, y, width, height) ;
          if (result != null) {
            break ;
          }
        }
      }
    }

    return result ;
  }

  /**
   * An event hook to allow an elem arbitrary node to receive a broadcast message.
   */
  public void broadcast(NamedElement dispatcher, String msg) {
    broadcastToChildren(dispatcher, msg) ;
  }

  /**
   * Propagate dispatch to children.
   */
  public final void broadcastToChildren(NamedElement dispatcher, String msg) {
    if (children != null) {
      // Every NamedElement child receives the message, last to first, with no early stop.
      for (int i=children.size()-1 ; i>=0 ; i--) {
        Node child = (Node)children.elementAt(i) ;
        if (child instanceof NamedElement) {
          ((NamedElement)child).broadcast(dispatcher, msg) ;
        }
      }
    }
  }

  /**
   * Draws the graphic.
   */
  public abstract void draw(DrawingPanel g, boolean parentVisible) ;

  /**
   * Ask the node to parse its XML attributes.
   */
  public boolean parseAttributes(Hashtable attr) {
    String value = null ;

    // Only an id attribute that is present replaces the current id; the table then goes to the
    // superclass, whose result is returned.
    if ((value = (String)attr.get("id")) != null) {
      id = value ;
    }

    return super.parseAttributes(attr) ;
  }
}
