package com.belretra.assortment.model;

/**
 * A key built from one or more columns of a table row.
 *
 * @see com.belretra.assortment.model.DefaultPrimaryKey DefaultPrimaryKey
 */
public interface IPrimaryKey {
	/**
	 * Adds a column to the key.
	 * <p/>
	 * Note that the order of columns applies to the keys passed to other methods.
	 *
	 * @param uniqueColumnName The key to add.
	 */
	public void addColumn(String uniqueColumnName);

	/**
	 * Looks for a pattern in a given row.
	 *
	 * @param values The pattern to search.
	 * @param row    The row containing the values to compare the pattern to.
	 * @return whether the values in this row equal the ones specified by the parameter.
	 */
	public boolean matches(String[] values, TableRow row);

	/**
	 * Parses values and sets them in the key columns of the row.
	 *
	 * @param values Values to fill into this row.
	 * @param row    The row to set cells in.
	 * @throws Exception If parsing fails.
	 */
	public void fillRow(String[] values, TableRow row) throws Exception;

	/**
	 * Assembles the key of a table row.
	 *
	 * @param row Source row to take values from.
	 * @return The string representations of the key cells.
	 * @throws NullPointerException If a key cell is null in row.
	 * @see #matches(String[],com.belretra.assortment.model.TableRow) matches
	 */
	public String[] extractKey(TableRow row) throws NullPointerException;
}
