package com.belretra.xml;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Node implements XMLParseable, XMLWriteable {
  
  /**
 * Name of the node. The name may be accessed without
 * having to encounter the overhead of calling a method.
 */
  public String nodeName;

/**
 * The parent Node of the object. This value is "null"
 * if the node has no parent.
 */
    public Node parent;

/**
 * A Vector containing the Children of this node.
 */
    public Vector children;

/** Owner document of this node. */
    public Document ownerDocument;


/**
 * Gets the name of this Node.
 *
 * @return name of node
 */
    public String getNodeName() {
        return nodeName;
    }

/**
 * Returns an integer indicating the type of the node.
 * @return thenodetype
 */
    public abstract short getNodeType();
    
/**
 * Sets the owner document, recursively to the child elements.
 */
    public final void setOwnerDocument(Document owner) {
        this.ownerDocument = owner;
        // The recursion goes as deep as the tree, so every descendant ends up with the same owner.
        for (int i = 0; children != null && i < children.size(); i++) {
            Node e = (Node) children.elementAt(i);
            e.setOwnerDocument(owner);
        }
    }

/**
 * Returns a Vector of children from this node.
 *
 * @return Children of this object
 */
    public final Vector getChildren() {
        if (children == null)
            children = new Vector();
                
        return children;
    }

    public final Node getChild(int i) {
        if (children == null) {
            // This returns null only when no children Vector exists. Otherwise an index out of
            // range throws.
            return null;
        }
        return (Node) children.elementAt(i);
    }

/**
 * Removes a child from the children list.
 *
 * @param child the child to remove
 *
 * @return true if the child was removed
 */
    public final boolean removeChild(Node child) {
        // A node whose parent is not this one is rejected without scanning the list. A null child
        // throws here.
        if (children == null || child.parent != this) 
            return false;
        
        boolean removed = children.removeElement(child);
        if (removed) {
          child.parent = null;
          if (ownerDocument != null) {
            ownerDocument.dirty = true;
          }
        }
        return removed;
    }

/**
 * Adds a child to the end of the children list.
 *
 * @param child the child to add
 */
    public final void appendChild(Node child) {
        insertChild(child, -1);
    }

/**
 * Adds a child to the specified index of the children list.
 *
 * @param child the child to add
 * @param index the index to add the child at
 */
    public final void insertChild(Node child, int index) {
        if (children == null)
            children = new Vector();
        if (index == -1)
            children.addElement(child);
        else {
            if(index < 0) {
              // Any other negative index counts from the end, so with 3 children an index of -2
              // becomes -2 + 4 = 2 and the child goes in before the last one. An index still
              // outside 0..size makes the Vector throw.
              index += children.size()+1;
            }
            children.insertElementAt(child, index);
        }
        child.parent = this;
        if (ownerDocument != null) {
          ownerDocument.dirty = true;
        }
    }

/**
 * Returns a Vector of Elements matching the given tag name. This operation is
 * recursive and searches all children of this node for matches. If the tag name
 * is '*', all Elements will be matched.
 * <p>
 * The complexity of this method is O(n) where n is the number of children.
 *
 * @param tagName the tag name to match
 * @return A node list of all matching Elements
 */
    public final Vector getElementsByTagName(String tagName) {

        Vector ret = new Vector();

        // A null tag name gives an empty result. Any other name needs ownerDocument to be set.
        if (tagName != null)
            ownerDocument.collectElementsByTagName(this, tagName, ret);
        
        return ret;
    }

    /**
     * Returns the child with a tagName matching the given name.
     * <p>
     * The complexity of this method is O(n) where n is the number of children.
     *
     * @param tagName the tag name of the target Element
     * @return Tehe first child Element with a tag name matching the given name.
     */
    public final Element getChildElement(String tagName) {
        // This creates an empty children Vector if there was none. A null tagName throws once an
        // Element child is reached.
        Enumeration enumeration = getChildren().elements();
        Object child;
        Element e;
        while (enumeration.hasMoreElements()) {
            child = enumeration.nextElement();
            if (child instanceof Element) {
                e = (Element) child;
                if (tagName.equals(e.getTagName()) || tagName.equals("*")) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first text node found as child of this node.
     * <p>
     * The complexity of this method is O(n) where n is the number of children.
     *
     * @return The first text node as child of this node.
     */
    public final Node getTextNode() {
        for (int i = 0; children != null && i < children.size(); i++) {
            Node n = (Node) children.elementAt(i);
            if (n.getNodeType() == 3) {
                return n;
            }

        }
        return null;
    }

    public final Element getElementByPath(String path) {
        if (path == null)
            return null;
        Element e = null;
        Node node = this;
        StringTokenizer tokens = new StringTokenizer(path, ".");
        while (tokens.hasMoreElements()) {
            // Each dot-separated token is matched only against direct child elements of the
            // previous match, taking the first match. "*" takes the first child element. For
            // "a.b", the first child element "a" is found, then its first child element "b".
            if ((node = node.getChildElement(tokens.nextToken())) == null) {
                return null;
            }
            if (!tokens.hasMoreElements()) {
                e = (Element) node;
            }
        }
        // A path with no tokens, such as "" or ".", leaves e unset, so null comes back.
        return e;
    }

    public final int getChildCount() {
        int count = 0;
        // This leaves children null, unlike getChildren, so counting never allocates.
        if (children != null)
            count = children.size();
        return count;
    }

    public String getNodeValue() {
        return null;
    }

    /**
     * Sets the namespace prefix for this node. A <code>null</code>
     * prefix resets the node name to its local name; a rejected
     * prefix raises a <code>DOMException</code>.
     * @param prefix the node namespace prefix
     */
    public final void setPrefix(String prefix) 
      throws DOMException {
      // Since getNamespaceURI always returns null, getLocalName yields null here, and the local
      // name is always taken from the current node name.
      String localName = getLocalName();
      if (localName == null && getNodeName() != null) {
        localName = XMLUtilities.getLocalName(getNodeName());
      }
      if(prefix == null)  {
        nodeName = localName;
        return;
      }
      // An empty prefix gets past this check even when namespace awareness is off, but it still
      // has to pass the name check below.
      if (!prefix.equals("") && !XMLUtilities.isNamespaceAware()) {
        throw new DOMException((short) 5, "wrong.prefix " + prefix);
      }
      if(!XMLUtilities.isValidName(prefix)) {
        throw new DOMException((short) 14, "wrong.prefix " + prefix);
      }
      nodeName = prefix + ":" + localName;
    }

    /**
     * Returns the local name part of the qualified name of this node,
     * or <code>null</code> if the node has no namespace URI.
     */
    public String getLocalName() {

        String namespaceURI = getNamespaceURI();
        if (namespaceURI == null) {
            return null;
        }
            
        String name = getNodeName();
        return XMLUtilities.getLocalName(name);
    }

     /**
     * Returns the namespace URI of this node.
     * @return always <code>null</code>.
     */
    public static String getNamespaceURI() {
      return null;
    }
    
    public boolean parseChildren(Object element, String tagName) {
        appendChild((Node) element);
        return true;
    }

    public boolean parseAttributes(Hashtable attributes) {
        return true;
    }
    
  /**
   * Handle normal char data.
   */
    public boolean handleCharacterData(String data) {
        // Whitespace-only data is dropped. Other data is kept untrimmed, and ownerDocument must be
        // set to create the text node.
        if (data.trim().length() > 0) {
            appendChild(ownerDocument.createTextNode(data));
        }
        return true;
    }
    
    public final void writeXML(XMLWriter dataWriter) throws IOException {
        dataWriter.startElement(getNodeName());
        // Attributes must be written after startElement and before the first newline or any child
        // output.
        writeAttributes(dataWriter);
        dataWriter.newLine();
        writeChildren(dataWriter);
        dataWriter.endElement(getNodeName());
        dataWriter.newLine();
    }

    public void writeAttributes(XMLWriter dataWriter) throws IOException {
    }

    public void writeChildren(XMLWriter dataWriter) throws IOException {
        for (int i = 0; children != null && i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof Node) {
                ((Node) child).writeXML(dataWriter);
            }

        }
    }
}
