package com.belretra.xml;

import java.util.ArrayList;

/**
 * A versioned list of objects, written by the <code>DocumentConverter</code>.
 */
public class SimpleDocument {

  public Version version;

  public ArrayList nodes = new ArrayList();

  public SimpleDocument(Version version) {
    this.version = version;
  }

  public void add(Object node) {
    nodes.add(node);
  }
}
