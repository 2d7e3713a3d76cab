/*
 * Root node of a tree of elements, text and attributes. It creates element, text and attribute
 * nodes that point back to it as owner. It returns its first element child as the document element
 * and gathers matching elements by walking a subtree depth-first.
 */
package com.belretra.xml;

import java.util.Enumeration;
import java.util.Vector;

public class Document extends Node {
  
  public boolean dirty = true;
  
  public final String getNodeName() {
    return "#document";
  }
  
  public final short getNodeType() {
    // DOM node type 9, the standard code for a document node.
    return 9;
  }
  
  public final Element getDocumentElement() {
    if (children != null) {
      Enumeration e = children.elements();
      while (e.hasMoreElements()) {
        Node q = (Node) e.nextElement();
        if (q.getNodeType() == 1) { // return first encountered element
          return (Element) q;
        }
      }
    }
    return null;
  }
  
  public Element createElement(String s) throws DOMException {
    // Tag names are interned so that equal names share one String instance.
    return new Element(s.intern(), this);
  }

  public final Object createElementObject(String s) throws DOMException {
    return createElement(s);
  }
  
  public final Text createTextNode(String s) {
    return new Text(s, this);
  }
  
  public final Attr createAttribute(String s) {
    return new Attr(s.intern(), this);
  }
  
  /**
   * Pre-order walk: ref is tested before its children, so vector receives matches in document
   * order, and "*" matches every element. It relies on getChildren() returning a non-null Vector
   * for every node reached.
   */
  public final void collectElementsByTagName(Node ref, String s, Vector vector) {
    
    if (ref instanceof Element) {
      Element elem = (Element) ref;
      if (elem.getTagName().equals(s) || s.equals("*")) {
        vector.addElement(elem);
      }
    }
    Enumeration enumeration = ref.getChildren().elements();
    while (enumeration.hasMoreElements()) {
      collectElementsByTagName((Node) enumeration.nextElement(), s, vector);
    }
  }
}
