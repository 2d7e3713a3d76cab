/*
 * Holds its string in data, which getNodeValue and setNodeValue read and write directly; the name
 * is always "#text" and the type 3.
 */
package com.belretra.xml;

/**
 * A text node of the document.
 */
public class Text extends Node {

  /** The text. */
  public String data;

  public Text() {
    nodeName = "#text";
  }

  public Text(String data, Document owner) {
    this();
    this.data = data;
    ownerDocument = owner;
  }

  public final short getNodeType() {
    return 3;
  }

  public final String getNodeValue() {
    return data;
  }

  public final void setNodeValue(String nodeValue) {
    data = nodeValue;
  }
}
