/*
 * Adds to the import table model a per-row cell put and row-range removal.
 */
package com.belretra.assortment.model;

import com.belretra.jdbc.IImportTableModel;

public interface IAssortmentTableModel extends IImportTableModel {
	public void putCell(TableRow row, int i);
	public void removeRows(int fromRow, int toRow);
}
