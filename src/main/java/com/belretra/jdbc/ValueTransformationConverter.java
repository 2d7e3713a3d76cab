/*
 * Maps a ValueTransformation to XML attributes for XStream and back: marshal writes sourceColumn
 * and, when present, pattern; unmarshal reads both into a new instance.
 */
package com.belretra.jdbc;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * An XStream converter that handles the xml code for value transformations in the importer configuration.
 */
public class ValueTransformationConverter implements Converter
{

  /**
   * {@inheritDoc}
   */
  public boolean canConvert(Class type)
  {
    // Exact class match, so subclasses of ValueTransformation are not claimed by this converter.
    return type.equals(ValueTransformation.class);
  }

  /**
   * {@inheritDoc}
   */
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    ValueTransformation trafo = (ValueTransformation)source;
    writer.addAttribute("sourceColumn", trafo.sourceColumn);
    // A null pattern writes no attribute, so reading it back leaves pattern null.
    if (null != trafo.pattern) {
      writer.addAttribute("pattern", trafo.pattern);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    ValueTransformation value = new ValueTransformation();
    String attr;
    if (null != (attr = reader.getAttribute("sourceColumn"))) {
      value.sourceColumn = attr;
    }
    if (null != (attr = reader.getAttribute("pattern"))) {
      // Goes through setPattern so an empty attribute, pattern="", becomes null rather than an
      // empty string.
      value.setPattern(attr);
    }
    return value;
  }

}
