/*
 * Checked exception with an optional message, thrown when a value matches no item.
 */
package com.belretra.assortment.parser;

public class TableCellParserException extends Exception
{
	public TableCellParserException()
	{
		super();
	}
	public TableCellParserException(String string)
	{
		super(string);
	}
}
