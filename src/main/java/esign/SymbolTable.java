package esign;

import com.belretra.util.Utilities;

/**
 * A simple symbol table resolving symbols to values.<br>
 * The table is initialized with a symbol table source.
 */
public final class SymbolTable
{
	/**
	 * symbols and values are parallel arrays of equal length; values[i] belongs to symbols[i].
	 */
	public String[] symbols;
	public int[] values;
	public UnitTable symbolSource;

	/**
	 * Creates a new symbol table with a symbol table source.
	 * @param source the symbol source to use for loading symbol values
	 */
	public SymbolTable(final UnitTable source)
	{
		symbols = new String[0];
		values = new int[0];

		this.symbolSource = source;
	}

	/**
	 * Returns the index of a symbol in this table.
	 * @param symbol the symbol to find
	 * @return the index of the given symbol, or -1 if it is not in the table
	 */
	public final int indexOf(final String symbol)
	{
		int index = -1;
		for(int i=0; i<symbols.length; i++)
		{
			if(symbol.equals(symbols[i]))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the value stored in this table for the given symbol.
	 * @param tableSymbol the symbol to get the value for
	 * @return the value of the saved symbol
	 */
	public final int getValue(final String tableSymbol)
	{
    final int symbolIndex = indexOf(tableSymbol);
    // An unknown symbol throws instead of returning -1, since -1 is the value loadAllSymbols gives
    // every known symbol.
    if (symbolIndex==-1) throw new RuntimeException("Symbol '" + tableSymbol + "' is not in the current setup");
    else return values[symbolIndex];
  }

	/**
	 * Defines a symbol by adding an entry to the table, or updating its existing entry.<br>
	 * The symbol must exist in the symbol source.
	 * @param key the key of the symbol
	 * @param value the value of the symbol
	 */
	public final void define(String key, int value)
	{
    // The key is checked against the source before any change, so a rejected key leaves the table
    // as it was.
    if (!symbolSource.containsKey(key))
			throw new RuntimeException("Symbol '" + key + "' does not exist in " + symbolSource);

    // Update the value in place if the symbol is already in the table.
    final int existingIndex = indexOf(key);
    if (existingIndex != -1)
    {
      values[existingIndex] = value;
      return;
    }

    // Get a new array with an increased size.
    symbols = (String[]) Utilities.resizeArray(symbols, symbols.length + 1);
    values  = (int[])    Utilities.resizeArray(values,  values.length  + 1);

    // Store the new entry at the end of the arrays.
    symbols[symbols.length - 1] = key;
    values [values.length  - 1] = value;
	}

	/**
	 * Loads all keys of the symbol source with the value -1.
	 */
	public final void loadAllSymbols()
	{
		// Replaces the whole table, so values from earlier define calls are lost.
		String[] empty = symbolSource.getKeys();
		symbols = new String[empty.length];
		values = new int[empty.length];

		for(int i=0; i<empty.length; i++)
		{
			symbols[i] = empty[i];
			values[i] = -1;
		}
	}

	/**
	 * Clears the complete table.
	 */
	public final void clear()
	{
		symbols = new String[0];
		values = new int[0];
	}
}
