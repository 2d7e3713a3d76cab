package com.belretra.assortment.model;

import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.renderer.TextureCellRenderer;
import com.belretra.assortment.undo.RowUndoableEdit;
import com.belretra.util.Utilities;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The rows and column descriptors of one assortment table.
 * <p>
 * While the undo history of the application has an open edit group, cell changes,
 * appended and removed rows are posted to it.
 */
public class AssortmentTableModel extends AbstractTableModel implements IAssortmentTableModel
{
  public String tableId;
  /** The name of the texture tree of the table. */
  public String treeName;
  public String currency;
  /** The view's column model; the columns are added to it. */
  public TableColumnModel columnModel;
  public IPrimaryKey primaryKey;
  /** The default values of a new row. */
  public TableRow rowTemplate = new TableRow(this, 0);
  /** Whether the column filters combine with "or". */
  public boolean filter = false;
  public boolean modified = false;
  public Vector warnings = new Vector();

  private List rows = new ArrayList();
  private List columns = new ArrayList();
  private BitSet releasedForTrader = new BitSet();
  private int updateLevel = 0;

  /** A new model holds the empty new row. */
  public AssortmentTableModel()
  {
    rows.add(rowTemplate.clone());
  }

  /** The model columns used when a named column is missing. */
  public static int[] getDefaultColumns()
  {
    return new int[] {0};
  }

  // columns

  public AssortmentTableColumn createColumn(String name, String header, String id, Object value, int index, int width)
  {
    AssortmentTableColumn column = new AssortmentTableColumn(columns.size(), width);
    column.name = name;
    column.setHeaderValue(header);
    column.setIdentifier(id);
    columns.add(column);
    rowTemplate.grow(value);
    for (int i = 0; i < rows.size(); i++)
      getRow(i).grow(value);
    if (columnModel != null)
      columnModel.addColumn(column);
    return column;
  }

  public AssortmentTableColumn getTableColumn(int column)
  {
    return column >= 0 && column < columns.size() ? (AssortmentTableColumn) columns.get(column) : null;
  }

  public int getColumnIndex(String id)
  {
    for (int i = 0; i < columns.size(); i++)
      if (getTableColumn(i).getIdentifier().equals(id))
        return i;
    return -1;
  }

  public String getColumnKey(int column)
  {
    return (String) getTableColumn(column).getIdentifier();
  }

  public Vector getTextureColumnNames()
  {
    Vector names = new Vector();
    for (int i = 0; i < columns.size(); i++)
      if (getTableColumn(i).getCellRenderer() instanceof TextureCellRenderer)
        names.add(getColumnKey(i));
    return names;
  }

  public boolean isReleasedForTrader(int column)
  {
    return releasedForTrader.get(column);
  }

  public void setReleasedForTrader(boolean released, int column)
  {
    releasedForTrader.set(column, released);
  }

  // TableModel

  public int getRowCount()
  {
    return rows.size();
  }

  public int getColumnCount()
  {
    return columns.size();
  }

  @Override
  public String getColumnName(int column)
  {
    return getTableColumn(column).name;
  }

  public Object getValueAt(int row, int column)
  {
    return getRow(row).getValue(column);
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return getTableColumn(column).editable && getRow(row).isDefault(column);
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    final TableRow tableRow = getRow(row);
    final int col = column;
    final Object oldValue = tableRow.getValue(column);
    final boolean oldChanged = tableRow.isCellChanged(column);
    final Object newValue = value;
    tableRow.setValue(value, column);
    tableRow.setCellChanged(true, column);
    modified = true;
    postEdit(new AbstractUndoableEdit() {
      @Override
      public void undo()
      {
        super.undo();
        tableRow.setValue(oldValue, col);
        tableRow.setCellChanged(oldChanged, col);
        fireCellUpdated(tableRow, col);
      }

      @Override
      public void redo()
      {
        super.redo();
        tableRow.setValue(newValue, col);
        tableRow.setCellChanged(true, col);
        fireCellUpdated(tableRow, col);
      }
    });
    fireTableCellUpdated(row, column);
  }

  private void fireCellUpdated(TableRow row, int column)
  {
    int index = rows.indexOf(row);
    if (index != -1)
      fireTableCellUpdated(index, column);
  }

  /** Posts an edit into the open edit group of the application's undo history, if any. */
  private static void postEdit(UndoableEdit edit)
  {
    DefaultAssortmentApp app = DefaultAssortmentApp.instance;
    if (app != null && app.undoManager != null && app.undoManager.getUpdateLevel() > 0)
      app.undoManager.postEdit(edit);
  }

  @Override
  public void fireTableChanged(TableModelEvent e)
  {
    if (updateLevel == 0)
      super.fireTableChanged(e);
  }

  // rows

  public TableRow getRow(int row)
  {
    return (TableRow) rows.get(row);
  }

  /** Adds a row at the end. */
  public void addRow(TableRow row)
  {
    putCell(row, rows.size());
  }

  /** Inserts a row at the index. */
  public void putCell(TableRow row, int index)
  {
    row.table = this;
    rows.add(index, row);
    modified = true;
    fireTableRowsInserted(index, index);
  }

  /** Appends a new row made from the template row (undoable). */
  public void appendRow()
  {
    TableRow row = (TableRow) rowTemplate.clone();
    row.newRow = true;
    int index = rows.size();
    addRow(row);
    postEdit(new RowUndoableEdit(this, row, index, null));
  }

  /** Removes the rows fromRow to toRow (undoable). */
  public void removeRows(int fromRow, int toRow)
  {
    for (int i = toRow; i >= fromRow; i--)
    {
      TableRow row = (TableRow) rows.remove(i);
      postEdit(new RowUndoableEdit(this, row, i, null, false));
    }
    modified = true;
    fireTableRowsDeleted(fromRow, toRow);
  }

  /** Replaces all rows; an empty new row follows them. */
  public void setRows(Vector newRows)
  {
    rows = new ArrayList(newRows);
    for (int i = 0; i < rows.size(); i++)
      getRow(i).table = this;
    TableRow row = (TableRow) rowTemplate.clone();
    row.table = this;
    rows.add(row);
    fireTableDataChanged();
  }

  public void replaceRows(Vector newRows)
  {
    setRows(newRows);
  }

  /** Takes over the rows of another model. */
  public void copyFrom(AssortmentTableModel source)
  {
    setRows(new Vector(source.rows.subList(0, Math.max(0, source.rows.size() - 1))));
  }

  public void notifyRowsChanged(int fromRow, int toRow)
  {
    fireTableRowsUpdated(fromRow, toRow);
  }

  public void refresh()
  {
    fireTableDataChanged();
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  /** Holds back the change events until endUpdate; the last endUpdate fires one data change. */
  public void beginUpdate(boolean startUndoJoin)
  {
    updateLevel++;
  }

  public void endUpdate()
  {
    if (updateLevel > 0 && --updateLevel == 0)
      fireTableDataChanged();
  }

  /** Returns the first row from start whose cell in the column equals the key, or -1. */
  public int findRow(Object key, int column, int start)
  {
    for (int i = start; i < rows.size(); i++)
    {
      Object value = getValueAt(i, column);
      if (Utilities.equals(key, value) || value != null && value.toString().equals(key))
        return i;
    }
    return -1;
  }

  public boolean isFiltered(int row, boolean orMode)
  {
    return getRow(row).isFiltered(orMode);
  }

  public void addWarning(String warning)
  {
    warnings.add(warning);
  }
}
