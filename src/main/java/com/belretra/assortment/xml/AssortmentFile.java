/*
 * Reads and writes an assortment as UTF-8 XML through XStream. Each direction builds a fresh
 * XStream, then setupXStream sets the element aliases and registers the assortment, table and row
 * converters. Before they are registered, configureConverters may set the converter flags; here it
 * leaves them at their defaults, so no merging, all rows written and rows not marked new. Reading
 * fills the existing assortment object, whose tables the table converter looks up by id, so those
 * tables must already exist.
 */
package com.belretra.assortment.xml;

import com.belretra.assortment.model.Assortment;
import com.belretra.assortment.model.AssortmentConverter;
import com.belretra.assortment.model.AssortmentTableModel;
import com.belretra.assortment.model.AssortmentTableModelConverter;
import com.belretra.assortment.model.TableRow;
import com.belretra.assortment.model.TableRowConverter;
import com.belretra.xml.XMLUtilities;
import com.thoughtworks.xstream.XStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * The XML form of an assortment: <code>&lt;Assortment&gt;</code> with one
 * <code>&lt;Table&gt;</code> of <code>&lt;Row&gt;</code>s per table.
 * Reading fills the tables of the assortment.
 */
public class AssortmentFile
{
  public Assortment assortment;
  /** The manifest properties of the file (currency, sender, ...). */
  public Properties properties = new Properties();

  public AssortmentFile(Assortment assortment)
  {
    this.assortment = assortment;
  }

  public void setupXStream(XStream xs)
  {
    xs.alias("Assortment", Assortment.class);
    xs.alias("Table", AssortmentTableModel.class);
    xs.alias("Row", TableRow.class);
    AssortmentTableModelConverter tableConverter = new AssortmentTableModelConverter(xs.getMapper());
    TableRowConverter rowConverter = new TableRowConverter();
    // A subclass can set merge, filteredOnly and distributed here, before the converters are
    // registered.
    configureConverters(tableConverter, rowConverter);
    xs.registerConverter(new AssortmentConverter(null, null, xs.getMapper()));
    xs.registerConverter(tableConverter);
    xs.registerConverter(rowConverter);
  }

  /** Sets the flags of the converters for the form of this file. */
  public void configureConverters(AssortmentTableModelConverter tableConverter, TableRowConverter rowConverter)
  {
  }

  public void load(String path) throws IOException
  {
    InputStream in = new FileInputStream(path);
    try
    {
      read(in);
    }
    finally
    {
      // The stream is closed even when reading throws.
      in.close();
    }
  }

  public void read(InputStream in) throws IOException
  {
    XStream xs = XMLUtilities.createXStream();
    setupXStream(xs);
    // Passing the assortment as the root object makes XStream unmarshal into it instead of
    // creating a new Assortment.
    xs.fromXML(new InputStreamReader(in, "UTF-8"), assortment);
  }

  public void write(OutputStream out) throws IOException
  {
    XStream xs = XMLUtilities.createXStream();
    setupXStream(xs);
    // The caller's stream is wrapped, not closed.
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    xs.marshal(assortment, XMLUtilities.createWriter(writer));
    // The writer buffers its output, so without this flush the end of the XML could stay
    // unwritten.
    writer.flush();
  }
}
