package com.belretra.xml;

import java.io.IOException;

/**
 * An object that writes itself as XML to an <code>XMLWriter</code>.
 */
public interface XMLWriteable {

  default void writeXML(XMLWriter writer) throws IOException {
  }
}
