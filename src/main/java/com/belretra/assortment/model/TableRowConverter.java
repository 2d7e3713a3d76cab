/*
 * Converts table rows to and from XML, one cell per column, keyed by the column identifier.
 * Writing turns each value into text: textures become their id, price scales their key, key-value
 * items their value with an optional id attribute, and null becomes an empty string. Reading needs
 * the row's table model on top of the converter stack, where the table converter pushes it. It
 * starts from a copy of that model's template row, so any column the XML leaves out keeps its
 * template value.
 */
package com.belretra.assortment.model;

import com.belretra.assortment.Texture;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import esign.PriceScale;

import java.math.BigDecimal;
import java.util.logging.Logger;

/**
 * Writes a table row as <code>&lt;Row&gt;</code> with one <code>&lt;Cell column [id] [fixed]&gt;text&lt;/Cell&gt;</code>
 * per column; reading parses the texts with the parsers of the columns of the model being read.
 */
public class TableRowConverter implements Converter
{
  private static Logger log = Logger.getLogger("com.belretra.assortment.model.TableRowConverter");

  /** Whether the file is distributed to others (new rows count as new there too). */
  public boolean distributed = false;

  public boolean canConvert(Class type)
  {
    return type.equals(TableRow.class);
  }

  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    TableRow row = (TableRow) source;
    // Cells are written in model column order, but the column attribute carries the identifier, so
    // reading matches cells by id and not by position.
    for (int i = 0; i < row.getSize(); i++)
    {
      Object value = row.getValue(i);
      writer.startNode("Cell");
      writer.addAttribute("column", row.table.getColumnKey(i));
      // Only cells whose default flag is cleared get fixed="true"; reading sets the default flag
      // back to the inverse of that attribute.
      if (!row.isDefault(i))
        writer.addAttribute("fixed", "true");
      if (value instanceof Texture)
        value = ((Texture) value).id;
      else if (value instanceof PriceScale)
        value = ((PriceScale) value).key;
      else if (value instanceof KeyValueModel)
      {
        KeyValueModel item = (KeyValueModel) value;
        if (item.id != null)
          writer.addAttribute("id", item.id);
        value = item.getValue();
      }
      // toPlainString avoids exponent notation, so a value such as 1E+3 is written as 1000.
      if (value instanceof BigDecimal)
        value = ((BigDecimal) value).toPlainString();
      writer.setValue(value == null ? "" : value.toString());
      writer.endNode();
    }
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    AssortmentTableModel model = (AssortmentTableModel) BaseConverter.peekStack(context);
    TableRow row = (TableRow) model.rowTemplate.clone();
    row.table = model;
    // Rows read from a distributed file are marked as new rows.
    row.newRow = distributed;
    while (reader.hasMoreChildren())
    {
      reader.moveDown();
      int column = model.getColumnIndex(reader.getAttribute("column"));
      String id = reader.getAttribute("id");
      boolean fixed = "true".equals(reader.getAttribute("fixed"));
      String text = reader.getValue();
      reader.moveUp();
      // An unknown column id is skipped only after moveUp, so the reader stays positioned for the
      // next cell.
      if (column == -1)
        continue;
      try
      {
        Object value = model.getTableColumn(column).parser.parse(text);
        // The id attribute is restored only on non-texture key-value values.
        if (value instanceof KeyValueModel && id != null && !(value instanceof Texture))
          ((KeyValueModel) value).setId(id);
        row.setValue(value, column);
        row.setDefault(!fixed, column);
      }
      catch (Exception e)
      {
        // A text the column parser rejects is logged and that cell keeps its template value; the
        // other cells are still read.
        log.warning("column " + model.getColumnKey(column) + ": cannot read '" + text + "': " + e);
      }
    }
    return row;
  }
}
