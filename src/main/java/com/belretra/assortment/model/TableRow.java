package com.belretra.assortment.model;

import com.belretra.util.Utilities;

/**
 * One row of an {@link AssortmentTableModel}: the cell values with a default flag
 * (cleared for cells that are fixed, i.e. not editable) and a changed flag per cell.
 */
public class TableRow implements Cloneable
{
  /** The table the row belongs to. */
  public AssortmentTableModel table;
  /** Whether the row was added by the user since the table was loaded. */
  public boolean newRow = false;

  private Object[] values;
  private boolean[] defaults;
  private boolean[] changed;

  public TableRow(AssortmentTableModel table, int size)
  {
    this.table = table;
    values = new Object[size];
    defaults = new boolean[size];
    changed = new boolean[size];
    java.util.Arrays.fill(defaults, true);
  }

  @Override
  public Object clone()
  {
    try
    {
      TableRow row = (TableRow) super.clone();
      row.values = (Object[]) values.clone();
      row.defaults = (boolean[]) defaults.clone();
      row.changed = (boolean[]) changed.clone();
      return row;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  public Object getValue(int column)
  {
    return values[column];
  }

  public void setValue(Object value, int column)
  {
    values[column] = value;
  }

  public void setDefault(boolean isDefault, int column)
  {
    defaults[column] = isDefault;
  }

  public boolean isDefault(int column)
  {
    return defaults[column];
  }

  public void setCellChanged(boolean isChanged, int column)
  {
    changed[column] = isChanged;
  }

  public boolean isCellChanged(int column)
  {
    return changed[column];
  }

  public int getSize()
  {
    return values.length;
  }

  /** Adds a cell at the end of the row (a column was added to the table). */
  final void grow(Object value)
  {
    int n = values.length;
    Object[] v = new Object[n + 1];
    boolean[] d = new boolean[n + 1];
    boolean[] c = new boolean[n + 1];
    System.arraycopy(values, 0, v, 0, n);
    System.arraycopy(defaults, 0, d, 0, n);
    System.arraycopy(changed, 0, c, 0, n);
    v[n] = value;
    d[n] = true;
    values = v;
    defaults = d;
    changed = c;
  }

  /** Whether all cells hold the same values as the other row (e.g. an unused copy of the template row). */
  public boolean isSameType(TableRow other)
  {
    if (other == null || other.values.length != values.length)
      return false;
    for (int i = 0; i < values.length; i++)
      if (!Utilities.equals(values[i], other.values[i]))
        return false;
    return true;
  }

  /** An unused new row (still equal to the template row) counts as no row. */
  public boolean isDeleted()
  {
    return table != null && table.rowTemplate != this && isSameType(table.rowTemplate);
  }

  /**
   * Whether the column filters of the table hide the row.
   * @param orMode if false, a row passing not every filter is hidden; if true,
   * a row is hidden only if it passes none of the filters.
   */
  public boolean isFiltered(boolean orMode)
  {
    boolean anyFilter = false;
    for (int i = 0; i < values.length; i++)
    {
      ColumnFilter[] filters = table.getTableColumn(i).filters;
      for (int f = 0; f < filters.length; f++)
      {
        anyFilter = true;
        boolean hidden = filters[f].filter(values[i]);
        if (!orMode && hidden)
          return true;
        if (orMode && !hidden)
          return false;
      }
    }
    return orMode && anyFilter;
  }
}
