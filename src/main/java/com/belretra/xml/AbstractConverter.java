package com.belretra.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;

/**
 * Abstract super class for custom converters.
 * Subclasses can override the empty
 * <code>setXStream</code> method if they need
 * access to the XStream instance.
 */
public abstract class AbstractConverter implements Converter {
  
  public void setXStream(XStream xstream) {}
}
