package com.belretra.assortment.model;

import com.belretra.assortment.parser.TableCellParser;

import java.util.ArrayList;

/**
 * Provides function to search for (human readable) primary keys in table rows.
 */
public class DefaultPrimaryKey implements IPrimaryKey {
	/**
	 * Column names in key order; the positions match the values arrays passed to matches, fillRow
	 * and extractKey.
	 */
	public ArrayList columns = new ArrayList();
	// column indexes resolved from the column names
	public transient int[] columnIndexes = null;

	/**
	 * Note that the order of columns applies as well to the given keys.
	 *
	 * @param uniqueColumnName The key to add.
	 */
	@Override
	public final void addColumn(String uniqueColumnName) {
		// Duplicates are ignored so each key position maps to a distinct column.
		if (!columns.contains(uniqueColumnName)) {
			columns.add(uniqueColumnName);
		}
	}

	/**
	 * Unknown names resolve to -1. The result is cached, so columns added afterwards are not seen
	 * until this is called again.
	 */
	public final void resolveIndexes(AssortmentTableModel table) {
		columnIndexes = new int[columns.size()];
		for (int i = 0; i < columnIndexes.length; i++) {
			columnIndexes[i] = table.getColumnIndex((String) columns.get(i));
		}
	}

	@Override
	public final boolean matches(String[] values, TableRow row) {
		// Resolved lazily against the first row's table; later rows are assumed to share the same
		// column layout.
		if (columnIndexes == null)resolveIndexes(row.table);

		// check params count
		if (values.length < columnIndexes.length) {
			return false;
		}
		for (int i = 0; i < columnIndexes.length; i++) {
			Object columnIndex;
			// check each column if it matches this parameter
			if ((columnIndex = row.getValue(columnIndexes[i])) != null) {
				columnIndex = columnIndex.toString();
			}
			if (!(values[i].equals(columnIndex))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills a row with the parsed key values.
	 * When there's a parse problem, the columns before the error column stay set.
	 */
	@Override
	public final void fillRow(String[] values,
										   TableRow row) throws Exception {
		AssortmentTableModel table = row.table;

		if (columnIndexes == null)resolveIndexes(table);

		// set cells
		for (int i = 0; i < values.length && i < columnIndexes.length;
			 i++) {

			AssortmentTableColumn column;
			TableCellParser parser = (column = table.getTableColumn(columnIndexes[i])).parser;
			// parse object
			row.setValue(parser.parse(values[i]),
						 columnIndexes[i]);
			row.setDefault(false,
						 columnIndexes[i]);
		}
	}

	/**
	 * Returns the values of the key columns as String objects.
	 *
	 * @throws NullPointerException When one of the key cells is {@code null}.
	 */
	@Override
	public final String[] extractKey(TableRow row) throws
			NullPointerException {
		if (columnIndexes == null)resolveIndexes(row.table);

		String[] keys = new String[columnIndexes.length];
		for (int i = 0; i < columnIndexes.length; i++) {
			// A null key cell throws NullPointerException, as declared.
			keys[i] = row.getValue(columnIndexes[i]).toString();
		}
		return keys;
	}
}
