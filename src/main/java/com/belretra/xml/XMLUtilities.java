package com.belretra.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.Writer;
import java.util.Enumeration;

/**
 * XML helpers: the XStream set-up of the project, merging of element trees
 * and checks of names.
 */
public class XMLUtilities {

  /**
   * Creates an XStream instance that may read the classes of the project.
   */
  public static XStream createXStream() {
    XStream xstream = new XStream();
    xstream.allowTypesByWildcard(new String[] {"com.belretra.**", "esign.**"});
    return xstream;
  }

  public static HierarchicalStreamWriter createWriter(Writer writer) {
    return new PrettyPrintWriter(writer);
  }

  /**
   * Merges the node <i>source</i> into the element <i>target</i>: its
   * attributes and text replace those of the target, child elements that
   * the target lacks are added, the others are merged in turn.
   */
  public static void mergeNode(Node source, Element target) {
    if (source instanceof Element && ((Element) source).attributes != null) {
      Enumeration e = ((Element) source).attributes.keys();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        target.setAttribute(name, ((Element) source).getAttribute(name));
      }
    }
    for (int i = 0; i < source.getChildCount(); i++) {
      Node child = source.getChild(i);
      if (child instanceof Element) {
        Element existing = target.getChildElement(((Element) child).getTagName());
        if (existing == null) {
          child.setOwnerDocument(target.ownerDocument);
          target.appendChild(child);
        } else {
          mergeNode(child, existing);
        }
      } else if (child instanceof Text) {
        Node old;
        while ((old = target.getTextNode()) != null)
          target.removeChild(old);
        target.appendChild(target.ownerDocument.createTextNode(((Text) child).data));
      }
    }
  }

  public static boolean isNamespaceAware() {
    return false;
  }

  public static boolean isValidName(String name) {
    if (name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
      return false;
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!Character.isLetterOrDigit(c) && ".-_".indexOf(c) < 0)
        return false;
    }
    return true;
  }

  public static String getLocalName(String name) {
    return name.substring(name.indexOf(':') + 1);
  }
}
