/*
 * Presents a named subset of an AssortmentTableModel's columns, in the order of columnNames, on
 * top of SortedTableModel's row ordering. modelColumns maps each adapter column to its source
 * column once, at construction. getValueAt and sortByColumn translate columns through it, and
 * getValueAt maps rows through the inherited viewToModel array.
 */
package com.belretra.assortment.dialog;

import com.belretra.assortment.model.AssortmentTableModel;

import esign.SortedTableModel;

public class AssortmentTableAdapterModel
  extends SortedTableModel {
  public AssortmentTableModel source;
  public String[] columnNames;
  public int[] modelColumns;
  
  /**
   * Index into columnNames, not into the source model; getKey and findRowByKey both rely on this.
   */
  public int keyColumn;

  public AssortmentTableAdapterModel(AssortmentTableModel source,
      String[] columnNames, int keyColumn) {
    super(source);
    this.source = source;
    this.columnNames = columnNames;
    this.keyColumn = keyColumn;
    modelColumns = new int[columnNames.length];
    for(int c=0;c<columnNames.length;++c) {
      modelColumns[c] = source.getColumnIndex(columnNames[c]);
    }
  }
  
  public int getColumnCount() {
    return columnNames.length;
  }
  
  public Object getValueAt(int row, int col) {
    return source.getValueAt(viewToModel[row], modelColumns[col]);
  }
  
  public boolean isCellEditable(int row, int col) {
    return false;
  }
  
  @Override
  public final void sortByColumn(int column, boolean asc) {
    super.sortByColumn(modelColumns[column], asc);
  }
  
  public final int findRowByKey(String key) {
    return findRowByValue(key, columnNames[keyColumn]);
  }
  
  public final Object getKey(int row) {
    return getValueAt(row, keyColumn);
  }
  
  /**
   * Looks the column up by name in the source model and asks the source to search it, starting
   * from row 0.
   */
  public final int findRowByValue(Object key, String field) {
    return source.findRow(key,
        source.getColumnIndex(field), 0);
  }
  
  public final int columnIndexOf(String name) {
    for(int i=0;i<columnNames.length;++i) {
      if(columnNames[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }
}
