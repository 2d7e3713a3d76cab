/*
 * Converts ColumnMapping objects to and from XML for XStream. The target column is stored as a
 * targetColumn attribute, and each value assignment becomes a child node through the inherited
 * writeNode and readNode. When reading, any child that does not come back as a ValueAssignment is
 * dropped.
 */
package com.belretra.jdbc;

import com.belretra.xml.MappingConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

/**
 * An XStream converter that handles column mappings in the importer.
 */
public class ColumnMappingConverter extends MappingConverter
{

  /**
   * {@inheritDoc}
   */
  public boolean canConvert(Class type)
  {
    return type.equals(ColumnMapping.class);
  }

  /**
   * {@inheritDoc}
   */
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    ColumnMapping colMapping = (ColumnMapping)source;
    // The attribute is added before any assignment child, because attributes belong to the element
    // that is open before children start.
    writer.addAttribute("targetColumn", colMapping.targetColumn);

    for (Iterator iter = colMapping.assignments.iterator(); iter.hasNext(); ) {
      writeNode((ValueAssignment)iter.next(), writer, context);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    ColumnMapping value = new ColumnMapping();
    String attr;
    if (null != (attr = reader.getAttribute("targetColumn"))) {
      value.targetColumn = attr;
    }

    // Each moveDown is paired with a moveUp, so the reader is back on the mapping element before
    // it checks for the next child.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      Object theChild;
      if ((theChild = readNode(reader, context, null)) instanceof ValueAssignment) {
        value.addAssignment((ValueAssignment)theChild);
      }
      reader.moveUp();
    }
    return value;
  }

}
