package com.belretra.xml;

import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;

/**
 * Abstract super class for transforming a <code>Document</code>
 * into nodes written to a <code>HierarchicalStreamWriter</code>.
 * Implementers provide the method to write the elements of the
 * document. This abstract super class contains utility methods
 * to find the various elements or attributes contained in the document.
 */
public abstract class AbstractTransformer {
  
  /** The transformed document. */
  public Document document;
  
  /** The writer. */
  public HierarchicalStreamWriter writer;
  
  /**
   * Initialization method to set the document and
   * the writer. This method must be called prior
   * to any operations applied on the document.
   *
   * @param document the document to transform
   * @param writer the tree writer
   */
  public void transform(Document document, HierarchicalStreamWriter writer) {
    this.document = document;
    this.writer = writer;
  }
  
  /**
   * This method finds any element in the document with a
   * given tagname. The search is done recursively from a
   * given element.
   *
   * @param element the root of the search
   * @param tagname the searched element
   * @return the corresponding element, or null if not found
   */
  public final Element findElement(Element element, String tagname) {
    Element found = null;
    if (element.getTagName().equals(tagname)) {
      found = element;
    } else {
      for (int i = 0; i < element.getChildCount(); i++) {
        Node child;
        if ((child = element.getChild(i)) instanceof Element) {
          if ((found = findElement((Element) child, tagname)) != null) {
            break;
          }
        }
      }
    }
    return found;
  }
  
  /**
   * Transform an element to a serialized tree
   * of <code>Node</code> objects. This method is
   * invoked every time a parsed tag is encountered.
   *
   * @param element the element to write
   */
  public abstract void writeElement(Element element);
  
  /**
   * Find children of type <code>Element</code> belonging
   * to a given parent,
   *
   * @param parent the parent element
   * @param tagname the name of the searched child elements
   * @return a list containing the requested elements
   */
  public static ArrayList getChildElements(Element parent, String tagname) {
    ArrayList list = new ArrayList(parent.getChildCount());
    for (int i = 0; i < parent.getChildCount(); i++) {
      Node child;
      if ((child = parent.getChild(i)) instanceof Element) {
        if (tagname == null ||  // for all children
        ((Element) child).getTagName().equalsIgnoreCase(tagname)) { // for specific tag
          list.add(child);
        }
      }
    }
    return list;
  }
  
  /**
   * Transform an attribute from a parsed
   * tag to a serialized subnode.
   *
   * @param element the parent element
   * @param name the attribute name
   */
  public final void writeAttributeNode(Element element, String name, String nodeName) {
    String attr;
    if ((attr = element.getAttribute(name)) != null && attr.length() > 0) {
      writer.startNode(nodeName);
      writer.setValue(attr);
      writer.endNode();
    }
  }

  /**
   * Transform several attribute values from a parsed
   * tag to a serialized subnode. The values of the
   * different attributes are written as a coma separated list.
   *
   * @param element the parent element
   * @param names the attribute names
   */
  public final void writeJoinedAttributes(Element element, String[] names, String nodeName) {
    String[] attrs = new String[names.length];
    StringBuffer buffer = new StringBuffer();
    int nbSet = 0;
    for (int i = 0; i < names.length; i++) {
      attrs[i] = element.getAttribute(names[i]);
      if (i > 0) {
        buffer.append(", ");
      }
      if (attrs[i] != null && attrs[i].length() > 0) {
        buffer.append(attrs[i]);
        nbSet += 1;
      } else {
        buffer.append('0');
      }
    }
    if (nbSet > 0) {
      writer.startNode(nodeName);
      writer.setValue(buffer.toString());
      writer.endNode();
    }
  }
  
  /**
   * Helper method to transform a series of child elements
   * from a given tag name into zero, one or more instances
   * of a given Java class. If no applicable child element
   * is found, no class instance is created.
   *
   * @param parent the parent element
   * @param tagname the tag name of the child elements
   * @param classname the java class name representing the tag
   */
  public final void writeChildElements(Element parent, String tagname, String classname) {
    ArrayList children;
    if ((children = getChildElements(parent, tagname)).size() != 0) {
      writer.startNode(classname);
      for (int i = 0; i < children.size(); i++) {
        writeElement((Element) children.get(i));
      }
      writer.endNode();
    }
  }
}
