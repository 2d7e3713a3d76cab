package com.belretra.jdbc;

import javax.swing.table.TableModel;

/**
 * An extension of the {@link javax.swing.table.TableModel} with some import specific notification methods.
 */
public interface IImportTableModel extends TableModel
{

  /**
   * Notify this table with multiple row changes.
   * 
   * @param fromRow The index of the first changed row
   * @param toRow The index of the last changed row
   */
  public void notifyRowsChanged(int fromRow, int toRow);

}
