/*
 * Groups two XStream converters for importer queries that store every field as an attribute and
 * have no child nodes. General writes and reads a single sql attribute on GeneralQuery, while
 * Simple handles select and from on SimpleQuery. When reading, a missing attribute leaves the new
 * object's default in place.
 */
package com.belretra.jdbc;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Base class of the query converters.
 * 
 */
public abstract class QueryConverter implements Converter
{

  /**
   * An XStream converter that handles general queries in the importer configuration.
   */
  public static class General extends QueryConverter
  {

    /*
     * (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
     */
    public boolean canConvert(Class type)
    {
      // Accepts any type assignable to IQuery, whereas Simple accepts only the exact SimpleQuery
      // class.
      return IQuery.class.isAssignableFrom(type);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
     * com.thoughtworks.xstream.io.HierarchicalStreamWriter,
     * com.thoughtworks.xstream.converters.MarshallingContext)
     */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
      GeneralQuery qry = (GeneralQuery)source;
      writer.addAttribute("sql", qry.sql);
    }

    /*
     * (non-Javadoc)
     * @seecom.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader,
     * com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
      // The reader is never moved down, so any child elements under the query node are left
      // unread.
      GeneralQuery value = new GeneralQuery();
      String attr;
      if (null != (attr = reader.getAttribute("sql"))) {
        value.sql = attr;
      }
      return value;
    }

  }

  /**
   * An XStream converter that handles simple queries in the importer configuration.
   */
  public static class Simple extends QueryConverter
  {

    /**
     * {@inheritDoc}
     */
    public boolean canConvert(Class type)
    {
      // This is an exact class match, so subclasses of SimpleQuery are not picked up here.
      return type.equals(SimpleQuery.class);
    }

    /**
     * {@inheritDoc}
     */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
      SimpleQuery qry = (SimpleQuery)source;
      // Both fields are written every time, while the reading side sets only the attributes that
      // are present.
      writer.addAttribute("select", qry.select);
      writer.addAttribute("from", qry.from);
    }

    /**
     * {@inheritDoc}
     */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
      SimpleQuery value = new SimpleQuery();
      String attr;
      if (null != (attr = reader.getAttribute("select"))) {
        // Values go through the setters rather than direct field writes, whereas marshal reads the
        // fields directly.
        value.setSelect(attr);
      }
      if (null != (attr = reader.getAttribute("from"))) {
        value.setFrom(attr);
      }
      return value;
    }

  }

}
