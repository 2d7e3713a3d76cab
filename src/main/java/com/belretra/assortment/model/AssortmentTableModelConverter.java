package com.belretra.assortment.model;

import com.belretra.assortment.component.AbstractAssortmentTable;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Vector;

/**
 * Writes the rows of a table model as <code>&lt;Table id&gt;</code>; reading puts the rows
 * into the model of the table with that id of the assortment being read: a row whose
 * primary key is in the table replaces that row, any other row is added.
 */
public class AssortmentTableModelConverter extends BaseConverter
{
  /** Whether rows are merged into the table by their key (else the rows replace all rows). */
  public boolean merge = false;
  /** Whether only the rows the filters show are written. */
  public boolean filteredOnly = false;

  public AssortmentTableModelConverter(Mapper mapper)
  {
    super(null, null);
    this.mapper = mapper;
  }

  public void setFlags(boolean merge, boolean filteredOnly)
  {
    this.merge = merge;
    this.filteredOnly = filteredOnly;
  }

  public boolean canConvert(Class type)
  {
    return type.equals(AssortmentTableModel.class);
  }

  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
  {
    AssortmentTableModel model = (AssortmentTableModel) source;
    writer.addAttribute("id", model.tableId);
    for (int i = 0; i < model.getRowCount(); i++)
    {
      TableRow row = model.getRow(i);
      if (!row.isDeleted() && !(filteredOnly && row.isFiltered(model.filter)))
        writeNode(row, writer, context);
    }
  }

  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
  {
    Assortment assortment = (Assortment) peekStack(context);
    AbstractAssortmentTable table = assortment.getTable(reader.getAttribute("id"));
    if (table == null)
      return null;
    AssortmentTableModel model = table.getAssortmentModel();
    pushStack(context, model);
    Vector rows = new Vector();
    for (int i = 0; merge && i < model.getRowCount(); i++)
      if (!model.getRow(i).isDeleted())
        rows.add(model.getRow(i));
    while (reader.hasMoreChildren())
    {
      reader.moveDown();
      TableRow row = (TableRow) readNode(reader, context, null);
      reader.moveUp();
      if (row == null)
        continue;
      int index = -1;
      for (int i = 0; merge && i < rows.size() && index == -1; i++)
        if (model.primaryKey.matches(model.primaryKey.extractKey(row), (TableRow) rows.get(i)))
          index = i;
      if (index == -1)
        rows.add(row);
      else
        rows.set(index, row);
    }
    popStack(context);
    model.beginUpdate(true);
    model.setRows(rows);
    model.endUpdate();
    return model;
  }
}
