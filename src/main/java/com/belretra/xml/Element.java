/*
 * Element node holding a tag name and a lazily created table of attributes keyed by name, whose
 * Attr values are made by the owner document. It reads and writes attributes and lists direct
 * child elements by tag. It serializes itself through XMLWriter: attributes after those Node
 * writes, then children, with Text written directly and other nodes recursively.
 */
package com.belretra.xml;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Element extends Node {
  
  public Hashtable attributes;
  
  /**
   * Leaves the owner and name unset; setAttribute needs an owner document.
   */
  public Element() {}
  
  public Element(String qualifiedName, Document owner) {
    ownerDocument = owner;
    nodeName = qualifiedName;
  }
  
  public final short getNodeType() {
    // DOM node type 1 for elements, which Document.getDocumentElement tests for.
    return 1;
  }
  
  public final Hashtable getAttributes() {
    if(attributes == null) {
      attributes = newAttributeTable();
      return attributes;
    }
    return attributes;
  }
  
  public final String getTagName() {
    return getNodeName();
  }
  
  public final String getAttribute(String name) {
    // A missing table and a missing attribute both yield the empty string, so absence and an empty
    // value look the same.
    if (attributes == null) return "";
    Attr attr = (Attr) attributes.get(name);
    if (attr == null) return "";
    return attr.getValue();
  }
  
  public final void setAttribute(String name, String value) {
    if (attributes == null) {
      attributes = newAttributeTable();
    }
    Attr attr = ownerDocument.createAttribute(name);
    attr.setValue(value);
    // Replaces any existing attribute with the same name.
    attributes.put(name, attr);
  }
  
  /**
   * Returns the child elements with the given tag name.
   */
  public final Vector getChildElements(String tagName) {
    Vector result = new Vector();
    for (int i = 0; i < getChildCount(); i++) {
      Node child = getChild(i);
      if (child instanceof Element && tagName.equals(((Element) child).getTagName()))
        result.addElement(child);
    }
    return result;
  }
  
  public static Hashtable newAttributeTable() {
    return new Hashtable();
  }
  
  public boolean parseAttributes(Hashtable hashtable) {
    Enumeration enumeration = hashtable.keys();
    while (enumeration.hasMoreElements()) {
      String name = (String) enumeration.nextElement();
      // Every entry goes through setAttribute, so each value must be a String or the cast fails;
      // the method always returns true.
      setAttribute(name, (String) hashtable.get(name));
    }
    return true;
  }
  
  public final void writeAttributes(XMLWriter dataWriter) throws IOException {
    super.writeAttributes(dataWriter);
    if (attributes != null) {
      // Hashtable key order is unspecified, so attribute order in the output is not fixed.
      Enumeration e = attributes.keys();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        dataWriter.writeAttribute(name, ((Attr) attributes.get(name)).getNodeValue());
      }
    }
  }
  
  public final void writeChildren(XMLWriter dataWriter) throws IOException{
    for (int i = 0; children != null && i < children.size(); i++) {
      Object obj = children.elementAt(i);
      if (obj instanceof Text) {
        Text t = (Text) obj;
        // Text children bypass writeXML and go straight to writeText with their raw data.
        dataWriter.writeText(t.data, true);
      } else if (obj instanceof Node) {
        ((Node) obj).writeXML(dataWriter);
      }
    }
  }
}
