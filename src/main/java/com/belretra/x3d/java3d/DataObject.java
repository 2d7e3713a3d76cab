/*
 * Holds no fields; its only member is a no-argument constructor.
 */
package com.belretra.x3d.java3d;

import java.util.Vector;

public class DataObject {

  public DataObject() {
    new Vector();
  }

}
