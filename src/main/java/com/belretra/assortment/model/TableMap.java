/*
 * Adapts an AssortmentTableModel as a table model: data, row and update calls go to the wrapped
 * model, and since setModel registers this map as the model's listener, the model's change events
 * are fired again to this map's own listeners. The id given here is copied into the model's
 * tableId and treeName, whether it is set before or after the model.
 */
package com.belretra.assortment.model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table model that passes every call on to an {@link AssortmentTableModel}
 * and its events on to its own listeners; base of decorators like the sorter.
 */
public class TableMap extends AbstractTableModel implements TableModelListener, IAssortmentTableModel
{
  public AssortmentTableModel model;
  private String id;
  private String name;

  public void setModel(AssortmentTableModel model)
  {
    // Detaching from the old model keeps its events from reaching this map's listeners after a
    // swap.
    if (this.model != null)
      this.model.removeTableModelListener(this);
    this.model = model;
    // An id set before any model is applied now; a null id leaves the model's own tableId and
    // treeName.
    if (id != null)
      model.tableId = model.treeName = id;
    model.addTableModelListener(this);
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
    if (model == null)
      return;
    model.tableId = id;
    model.treeName = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getColumnIndex(String id)
  {
    return model.getColumnIndex(id);
  }

  public Object getValueAt(int row, int column)
  {
    return model.getValueAt(row, column);
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    model.setValueAt(value, row, column);
  }

  public int getRowCount()
  {
    // Only the counts answer 0 without a model; the other calls need setModel first.
    return model == null ? 0 : model.getRowCount();
  }

  public int getColumnCount()
  {
    return model == null ? 0 : model.getColumnCount();
  }

  @Override
  public String getColumnName(int column)
  {
    return model.getColumnName(column);
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return model.isCellEditable(row, column);
  }

  public void removeRows(int fromRow, int toRow)
  {
    model.removeRows(fromRow, toRow);
  }

  public void insertRow(TableRow row, int index)
  {
    model.putCell(row, index);
  }

  /**
   * Goes through insertRow, so a subclass that overrides insertRow changes both ways of inserting.
   */
  public void putCell(TableRow row, int index)
  {
    insertRow(row, index);
  }

  public void notifyRowsChanged(int fromRow, int toRow)
  {
    model.notifyRowsChanged(fromRow, toRow);
  }

  public void beginUpdate(boolean startUndoJoin)
  {
    model.beginUpdate(startUndoJoin);
  }

  public void endUpdate()
  {
    model.endUpdate();
  }

  public void tableChanged(TableModelEvent e)
  {
    fireTableChanged(e);
  }
}
