/*
 * Base for XStream converters that write and read nested objects as child nodes named through the
 * Mapper. The mapper field must be set before either method is used. writeNode wraps one object in
 * a node named for its class. readNode maps the current node name back to a class and converts it,
 * logging any failure at info level and returning null instead of throwing.
 */
package com.belretra.xml;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MappingConverter implements Converter {
  
  private static Logger log = Logger.getLogger("com.belretra.xml.MappingConverter");
  
  public Mapper mapper;
  
  public final void writeNode(Object o, HierarchicalStreamWriter hierarchicalstreamwriter, MarshallingContext markershallingcontext) {
    hierarchicalstreamwriter.startNode(mapper.serializedClass(o.getClass()));
    markershallingcontext.convertAnother(o);
    hierarchicalstreamwriter.endNode();
  }
  
  public final Object readNode(HierarchicalStreamReader hierarchicalstreamreader, UnmarshallingContext unmarshallingcontext, Object obj) {
    Object obj1 = null;
    try {
      obj1 = unmarshallingcontext.convertAnother(obj, mapper.realClass(hierarchicalstreamreader.getNodeName()));
    } catch (Exception exception) {
      // An exception with a cause is logged with its stack trace; one without a cause is logged by
      // message only.
      if (exception.getCause() == null) {
        log.info("Cannot convert node <" + hierarchicalstreamreader.getNodeName() + ">, reason: " + exception);
      } else {
        log.log(Level.INFO, "Cannot convert node <" + hierarchicalstreamreader.getNodeName() + ">", exception);
      }
    }
    return obj1;
  }
  
}
