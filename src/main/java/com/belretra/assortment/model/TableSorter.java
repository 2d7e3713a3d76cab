package com.belretra.assortment.model;

import com.belretra.assortment.AssortmentConstants;
import com.belretra.assortment.DefaultAssortmentApp;
import com.belretra.assortment.Utilities;

import esign.UndoHistory;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

public class TableSorter extends TableMap implements AssortmentConstants, StateEditable
{
  public int[] indexes;
  public SortingColumn[] sortingColumns = new SortingColumn[0];
  public boolean isOrFilter = false;

  public int rowCountRawModel = -1;
  
  private boolean enabled = true;

  private static Logger log = Logger.getLogger("com.belretra.assortment.model.TableSorter");
  private transient StateEdit stateEdit = null;

  public TableSorter()
  {

  }

  public TableSorter(AssortmentTableModel model)
  { //model is non-null object.
    setModel(model);
  }

  @Override
  public final void setModel(AssortmentTableModel model)
  {
    super.setModel(model);
    rebuildIndexes();
  }

  /**
   * Forwards the call to
   * {@link AssortmentTableColumn#compareValues(Object, Object, boolean, boolean)}.
   * @param ascending: If false, the values will be compared after applying the minus
   * operator.
   * @return given the sort order, negative for a precedes b,
   * 0 for equal, positive if b precedes a.
   */
  public final int compareValues(TableRow a, TableRow b, int column, boolean ascending)
  {
    Object ov1 = a.getValue(column);
    Object ov2 = b.getValue(column);
    int result;
    // Nulls come first in ascending order and last in descending order. Comparing null with 5
    // gives -1 ascending and 1 descending.
    if(ov1 == null && ov2 == null)
    {
      return 0;
    }
    else if(ov1 == null) //Define null to be less than everything.
    {
      if(ascending)
        return -1;
      else
        return 1;
    }
    else if(ov2 == null)
    {
      if(ascending)
        return 1;
      else
        return -1;
    }
    else
    {
      // Descending order negates the ascending comparison.
      result = AssortmentTableColumn.compareValues(ov1, ov2, true, true);
      if(ascending)
        return result;
      else
        return -result;
    }
  }

  /**
   * Compares two model rows using {@link #compareValues(TableRow, TableRow, int, boolean)}
   * with the built-in sorting columns. Rows of the template row's type come last.
   * @param a Index of first row (from Model, i.e. non-sorted row).
   * @param b Index of second row (from Model).
   */
  public final int compare(int a, int b)
  {
    TableRow aRow = model.getRow(a);
    TableRow bRow = model.getRow(b);
    int result = 0;

    // Template-type rows always sort after the others, whatever the sorting columns. When both
    // rows are of that type, a precedes b.
    if(bRow.isSameType(model.rowTemplate))
      return -1;
    else if(aRow.isSameType(model.rowTemplate))
      return 1;

    for(int i=0; i < sortingColumns.length; i++)
    {
      result = compareValues(aRow, bRow, sortingColumns[i].column,
        sortingColumns[i].ascending);
      if(result != 0)
        break;
    }
    return result;
  }

  /** Rebuilds the indexes from the model rows, then filters and sorts them. */
  public final void rebuildIndexes()
  {
    rowCountRawModel = model.getRowCount();
    indexes = new int[rowCountRawModel];
    for(int i=0; i < rowCountRawModel; i++)
      indexes[i] = i;

    filter();
    if(sortingColumns.length > 0)
      sort();
  }

  /**
   * Keeps the current order of the indexes that pass the filter, then appends any model rows not
   * yet in indexes that pass. With indexes [2, 0], three model rows and none filtered, the result
   * is [2, 0, 1].
   */
  private void filter()
  {
    int np = 0;
    int[] newIndexes = new int[model.getRowCount()];
    boolean[] sorted = new boolean[model.getRowCount()];
    for (int i = 0; i < sorted.length; i++) {
      sorted[i]=false;
    }
    
    for (int i = 0; i < indexes.length; i++) {
      if(!model.isFiltered(indexes[i],isOrFilter)) {
        newIndexes[np++]=indexes[i];
        sorted[indexes[i]]=true;
      }
    }
    for (int i = 0; i < sorted.length; i++) {
      if(!sorted[i] && !model.isFiltered(i,isOrFilter)) {
        newIndexes[np++]=i;
      }
    }
    indexes = new int[np];
    rowCountRawModel = model.getRowCount();
    System.arraycopy(newIndexes,0,indexes,0,np);
  }

  /**
   * Rebuilds the indexes on the special case of <code>TableModelEvent.getFirstRow() == 0 &&
   * TableModelEvent.getLastRow() == Integer.MAX_VALUE</code> while no indexes exist.
   */
  @Override
  public void tableChanged(TableModelEvent e)
  {
    // Only a whole-table event that arrives while no indexes exist rebuilds them. Other events
    // leave indexes as they are, and verifyRowCount reports any resulting count mismatch.
    if(e.getFirstRow() == 0 && e.getLastRow() == Integer.MAX_VALUE &&
          (indexes == null || indexes.length == 0))
    {
      rebuildIndexes();
    }
    super.tableChanged(e);
  }
  
  /** Consistency check regarding model row count. Logs severe error
      if TableSorter is not informed of a change in model. */
  public final void verifyRowCount()
  {
    // This only logs and leaves indexes as they are.
    if(rowCountRawModel != model.getRowCount())
      log.severe("Sorter not informed of a change in model: " + rowCountRawModel +
        " -> " + model.getRowCount());
  }

  /**
   * Sorts <code>indexes</code> by the sorting columns.
   */
  public final void sort()
  {
    verifyRowCount();
    // The clone gives mergeSort the matching source array it requires, and indexes receives the
    // result.
    mergeSort((int[]) indexes.clone(), indexes, 0, indexes.length);
  }

  /**
   * Sorts dest[low..high) by compare(). src and dest must start with the same contents, because
   * each recursive call swaps the two arrays so the sorted halves land in src and are then merged
   * back into dest.
   */
  public final void mergeSort(int[] src, int[] dest, int low, int high)
  {
    int length = high -low;
    if(length < 2)
      return;

    // Recursively sort halves of dest into src
    int destLow = low;
    int destHigh = high;
    int mid = (low + high) / 2;
    mergeSort(dest, src, low, mid);
    mergeSort(dest, src, mid, high);

    // If list is already sorted, just copy from src to dest. This is an
    // optimization that results in faster sorts for nearly ordered lists.
    if (high -low >= 4 && compare(src[mid - 1], src[mid]) <= 0)
    {
      for (int i = low; i < high; i++)
        dest[i] = src[i];
      return;
    }
    // Merge sorted halves (now in src) into dest
    for (int i = destLow, p = low, q = mid; i < destHigh; i++)
    {
      // Taking the left element on ties keeps equal rows in their prior relative order, so the
      // sort is stable.
      if (q >= high || p < mid && compare(src[p], src[q]) <= 0)
        dest[i] = src[p++];
      else
        dest[i] = src[q++];
    }
    return;
  }

  /**
   * Redirects the call to the model using
   * <code>getValueAt(indexes[row], column)</code>
   * of the ordered row index.
   */
  @Override
  public Object getValueAt(int aRow, int aColumn)
  {
    return model.getValueAt(enabled ? indexes[aRow] : aRow, aColumn);
  }

  /**
   * Sets the value at the in the table displayed row and column to
   * <code>aValue</code> passing the call to the model using
   * <code>model.setValueAt(aValue, indexes[row], column)</code>.
   * This method adds a new row, if the row that is affected by the
   * edit operation is the last row.
   *
   * @param aValue Cannot be 'null', if 'null', this method exits
   * quietly and logs the attempt as a severe error.
   */
  @Override
  public void setValueAt(Object aValue, int aRow, int aColumn)
  {
    if(aValue == null)
    {
      log.severe("TableSorter.setValueAt(" + aRow + ", " + aColumn + ")" +
        ": 'null' value not allowed, using old value");
      return;
    }
    if(!enabled)
    {
      // Without the sorter, the row index is passed through as a raw model row.
      super.setValueAt(aValue, aRow, aColumn);
      return;
    }
    verifyRowCount();
    // Rows beyond the displayed count are ignored.
    if(aRow >= indexes.length)
      return;

    UndoHistory undo = DefaultAssortmentApp.instance.undoManager;
    undo.beginEdit();
    // This is created before the model changes, so the undo state holds the indexes and row count
    // from before the edit.
    StateEdit edit = new StateEdit(this);
    model.setValueAt(aValue, indexes[aRow], aColumn);

    // The user has edited the cell in the last row, append a new one.
    if(aRow == getRowCount() -1)
    {
      int offset = model.getRowCount();

      int offset2 = getRowCount();
      int[] newIndexes = new int[getRowCount() +1];

      int n = 1;
      System.arraycopy(indexes, 0, newIndexes, 0, indexes.length);
      indexes = newIndexes;
      for(int i=0; i < n; i++)
      {
        newIndexes[offset2 +i] = offset +i;
        model.appendRow();
      }
      rowCountRawModel = model.getRowCount();
    }
    edit.end();
    undo.postEdit(edit);
    // The row number in the undo label is one-based.
    undo.setLabel(Utilities.getString("TableSorter.undo.insert") + " " +
      model.getTableColumn(aColumn).name +
      ", " + Utilities.getString("TableSorter.undo.row") + " " + (aRow +1));
  }

  public final int getSortingColumnCount()
  {
    return sortingColumns.length;
  }

  public final boolean isAscending(int forRow)
  {
    return sortingColumns[forRow].ascending;
  }

  public final String getSortingColumnName(int forRow)
  {
    return ((AssortmentTableModel)model).getColumnKey(sortingColumns[forRow].column);
  }

  /**
   * @param sortColumns Array of column names.
   * @param ascendings Array of sort orders, order
   * of elements must correspond to <code>sortColumns</code>.
   */
  public final void setSortingColumns(String[] sortColumns, boolean[] ascendings)
  {
    UndoHistory undo = DefaultAssortmentApp.instance.undoManager;
    undo.beginEdit();
    StateEdit edit = new StateEdit(this);

    // ascendings must hold at least as many entries as sortColumns.
    sortingColumns = new SortingColumn[sortColumns.length];
    for(int i=0; i < sortColumns.length; i++)
    {
      sortingColumns[i] = new SortingColumn();
      sortingColumns[i].column = getColumnIndex(sortColumns[i]);
      sortingColumns[i].ascending = ascendings[i];
    }
    // The sort runs in place on indexes, and storeState puts the array itself into the undo state
    // taken just above. Sorting a fresh copy keeps that snapshot holding the previous order.
    int[] iCopy = new int[indexes.length];
    System.arraycopy(indexes, 0, iCopy, 0, indexes.length);
    indexes = iCopy;
    sort();
    edit.end();
    undo.postEdit(edit);
    undo.setLabel(Utilities.getString("TableSorter.undo.sortByColumns"));
    super.tableChanged(new TableModelEvent(this));
  }

  /**
   * Converts the displayed row indexes to raw indexes and calls
   * {@link AssortmentTableModel#removeRows(int, int)}.
   * @param fromRow cannot be less than 0.
   * @param toRow cannot be less than <code>fromRow</code>.
   */
  @Override
  public final void removeRows(int fromRow, int toRow)
  {
    if(!enabled)
    {
      super.removeRows(fromRow, toRow);
      return;
    }
    // endUpdate rebuilds indexes from the reduced model, so indexes are not adjusted here.
    beginUpdate(false);
    int rowCount = toRow -fromRow +1;
    int[] rawRows = new int[rowCount];
    for(int i=0; i < rowCount; i++)
      rawRows[i] = indexes[i +fromRow];

    // sort raw rows in decending order
    for(int i=0; i < rowCount; i++)
    {
      for(int j=i+1; j < rowCount; j++)
      {
        if(rawRows[i] < rawRows[j])
        {
          int temp = rawRows[i];
          rawRows[i] = rawRows[j];
          rawRows[j]= temp;
        }
      }
    }
    for(int i=0; i < rowCount; i++)
    {
      if(rawRows[i] >= 0 && rawRows[i] < model.getRowCount())
        model.removeRows(rawRows[i], rawRows[i]);
      else
        log.severe("removeRows: row " + (i +fromRow) + "[" + rawRows[i] +
          "] not found.");
    }
    endUpdate();
  }

  /**
   * Searches for the specified value, comparing with
   * <code>AssortmentTableColumn.compareValues(Object,Object,boolean,boolean)</code>.
   * @param displayRect The area to search, columns in
   * column model order and rows in displayed order;
   * the returned point uses the same coordinates.
   * @param editableOnly Considers only editable columns when true,
   * all columns else.
   */
  public final Point findCell(Object aValue, Rectangle displayRect,
  boolean matchCase, boolean matchWholeWord, boolean editableOnly)
  {
    TableColumnModel columnModel = model.columnModel;

    // Both bounds are inclusive, so a height of 0 searches one row. Rows are looked up through
    // indexes, and columns in the column model's order.
    for(int iRow= displayRect.y;
    iRow <= displayRect.y +displayRect.height; iRow++)
    {
      TableRow aRow = model.getRow(indexes[iRow]);

      for(int iColumn= displayRect.x;
      iColumn <= displayRect.x +displayRect.width; iColumn++)
      {
        int columnIndex = columnModel.getColumn(iColumn).getModelIndex();
        if(editableOnly && !isCellEditable(iRow, columnIndex))
          continue;

        if(AssortmentTableColumn.compareValues(aValue, aRow.getValue(columnIndex),
        matchCase, matchWholeWord) == 0)
          return new Point(iColumn, iRow);
      }
    }
    return null;
  }

  /** @return The row count at disposal to the user. May be less than result
   * of ((AssortmentTableModel)model).getRowCount().
  */
  @Override
  public int getRowCount()
  {
    if(!enabled)
      return super.getRowCount();
    // Before any model is set there are no indexes and no displayed rows.
    if(indexes == null)
      return 0;
    int result = indexes.length;
    return result;
  }

  /** Redirects the call to the model using the ordered row index. */
  @Override
  public boolean isCellEditable(int row, int column)
  {
    return model.isCellEditable(enabled ? indexes[row] : row, column);
  }

  /** Appends a new row to the base model <code>AssortmentTableModel</code>
  * and shows it before the specified displayed row.
  * @param insertBefore The displayed index of the new row.
  */
  @Override
  public final void insertRow(TableRow aRow, int insertBefore)
  {
    if(!enabled)
    {
      super.insertRow(aRow, insertBefore);
      return;
    }
    int[] old = indexes;
    indexes = new int[indexes.length +1];
    System.arraycopy(old, 0, indexes, 0, insertBefore);
    // The appended row takes the index equal to the model's row count before addRow. With 5 model
    // rows, indexes [4, 1, 0] and insertBefore 1 become [4, 5, 1, 0].
    indexes[insertBefore] = model.getRowCount();
    System.arraycopy(old, insertBefore, indexes, insertBefore +1, old.length -insertBefore);
    model.addRow(aRow);
    rowCountRawModel = model.getRowCount();
  }
  
  /** Records the current state for undo while an undo edit is open. */
  @Override
  public final void beginUpdate(boolean startUndoJoin)
  {
    // State is captured only inside an open undo edit. Otherwise endUpdate posts nothing.
    if(DefaultAssortmentApp.instance.undoManager.getUpdateLevel() > 0)
    {
      stateEdit = new StateEdit(this);
    }
    super.beginUpdate(startUndoJoin);
  }

  @Override
  public final void endUpdate()
  {
    super.endUpdate();
    enabled = true;
    // Refilters and resorts after every update so that indexes match the changed model.
    rebuildIndexes();
    if(stateEdit != null)
    {
      UndoHistory undo = DefaultAssortmentApp.instance.undoManager;
      // The collected state is posted only when the undo manager accepts it, and it is discarded
      // either way.
      if(undo.canPost())
      {
        stateEdit.end();
        undo.postEdit(stateEdit);
      }
      stateEdit = null;
    }
  }

  /**
   * Restores indexes, isOrFilter, sortingcolumns, and rowCountRawModel.
   */
  @Override
  public void restoreState(Hashtable state)
  {
    boolean restored = false;
    if(state.containsKey("indexes"))
    {
      indexes = (int[]) state.get("indexes");
      restored = true;
    }
    if(state.containsKey("isOrFilter"))
    {
      isOrFilter = ((Boolean)state.get("isOrFilter")).booleanValue();
      restored = true;
    }
    if(state.containsKey("sortingColumns"))
    {
      sortingColumns = (SortingColumn[]) state.get("sortingColumns");
      restored = true;
    }
    if(state.containsKey("rowCountRawModel"))
    {
      // Restoring only the row count does not fire a table change.
      rowCountRawModel = ((Integer) state.get("rowCountRawModel")).intValue();
    }
    if(restored == true)
    {
      super.tableChanged(new TableModelEvent(this));
    }
  }

  @Override
  public void storeState(Hashtable state)
  {
    if(indexes != null)
      state.put("indexes", indexes);
    if(sortingColumns != null)
      state.put("sortingColumns", sortingColumns);
    state.put("isOrFilter", Boolean.valueOf(isOrFilter));
    state.put("rowCountRawModel", new Integer(rowCountRawModel));
  }

  /** A model column to sort by and its sort order. */
  public static class SortingColumn
  {
    /**
     * This is the model column index, not the view position.
     */
    public int column = 0;
    public boolean ascending = true;
  }
}
