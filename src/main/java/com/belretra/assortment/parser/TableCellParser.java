package com.belretra.assortment.parser;

public interface TableCellParser
{
	/** Call this before to avoid parse() exceptions */	
	abstract public boolean canParse(Object value);
	/** Parse the specified value and return the result */
	abstract public Object parse(Object value) throws Exception;
}
