/*
 * Writes Importer objects to XML and reads them back for XStream. Scalar settings become
 * attributes, while column mappings and the optional query become child nodes through the
 * inherited writeNode and readNode. The data source is stored only by its GUID. On reading, that
 * GUID is resolved against the shared DataCache, so the cache must already hold the matching
 * DataSource.
 */
package com.belretra.jdbc;

import com.belretra.util.GUID;
import com.belretra.xml.MappingConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * An XStream converter that converts importer objects to XML.
 */
public class ImporterConverter extends MappingConverter
{

  /**
   * The logger
   */
  private static Logger log = Logger.getLogger(ImporterConverter.class.getName());

  /**
   * <code>true</code> if the importer objects need to default to external mode.
   */
  public boolean defaultExternal;

  /**
   * {@inheritDoc}
   */
  public boolean canConvert(Class type)
  {
    return IImporter.class.isAssignableFrom(type);
  }

  /**
   * {@inheritDoc}
   */
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    Importer impr = (Importer)source;
    writer.addAttribute("name", impr.m_name);
    writer.addAttribute("guid", impr.guid.toString());
    writer.addAttribute("enabled", Boolean.toString(impr.enabled));
    writer.addAttribute("rowCreator", Boolean.toString(impr.rowCreator));
    
    // An importer without a data source leaves out this attribute, and reading it back then leaves
    // dataSource unset.
    if (impr.dataSource != null) {
      writer.addAttribute("dataSource", impr.dataSource.getGuid().toString());
    }

    for (Iterator iter = impr.columnMappings.iterator(); iter.hasNext(); ) {
      writeNode((ColumnMapping)iter.next(), writer, context);
    }
    
    if (impr.query != null) {
      writeNode(impr.query, writer, context);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    Importer value = new Importer();
    // defaultExternal is a field of the converter, so it applies to every importer this instance
    // reads.
    if (defaultExternal) {
      value.external = true;
    }
    String attr;
    if (null != (attr = reader.getAttribute("name"))) {
      value.m_name = attr;
    }
    if (null != (attr = reader.getAttribute("guid"))) {
      value.guid = GUID.fromString(attr);
    }
    if (null != (attr = reader.getAttribute("enabled"))) {
      value.enabled = Boolean.parseBoolean(attr);
    }
    if (null != (attr = reader.getAttribute("rowCreator"))) {
      value.rowCreator = Boolean.parseBoolean(attr);
    }
    if (null != (attr = reader.getAttribute("dataSource"))) {
      value.dataSource = DataCache.getInstance().findDataSource(attr);
      // An unknown GUID is logged but does not stop the read: the importer is still returned
      // without a data source.
      if (value.dataSource == null) {
        log.severe("Data Source with ID " + attr + " could not be found");
      }
    }

    // Add column mappings and the query
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      Object theChild;
      // Children that are neither a ColumnMapping nor an IQuery are ignored. If several queries
      // appear, the last one read is kept.
      if ((theChild = readNode(reader, context, null)) instanceof ColumnMapping) {
        value.addColumnMapping((ColumnMapping)theChild);
      } else if (theChild instanceof IQuery) {
        value.query = (IQuery)theChild;
      }
      reader.moveUp();
    }
    return value;
  }

}
