package com.belretra.xml;

import java.util.Enumeration;

public class Attr extends Node {
    
    public Attr(String name, Document owner) {
        ownerDocument = owner;
        nodeName = name;
    }
    
    public final short getNodeType() {
        return 2;
    }
    
    /**
     * Returns a concatenation of all the value of all Text 
     * nodes among the children 
     * of this attribute.
     */  
    public final String getValue() {
        return getNodeValue();
    }
    
    /**
     * Replaces all children of this attribute with a
     * single Text node holding <code>s</code>.
     */
    public final void setValue(String s) {
        setNodeValue(s);
    }
 
    public final String getNodeValue() {
        String val = "";
        if (children != null) {
            Enumeration e = children.elements();
            while (e.hasMoreElements()) {
                val += ((Node)e.nextElement()).getNodeValue();    
            }
        }
        return val;
    }
  
    public final void setNodeValue(String nodeValue) {
        if (children != null) {
            while(children.size() != 0) {
                removeChild((Node)children.elementAt(0));
            }
        }
        if (nodeValue == null) {
            nodeValue = "";
        }
        appendChild(ownerDocument.createTextNode(nodeValue));
    }

    public String toString() {
        return super.toString() + " " + getNodeValue();
    }
}
