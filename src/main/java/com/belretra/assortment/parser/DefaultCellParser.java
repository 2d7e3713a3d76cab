package com.belretra.assortment.parser;

import java.lang.reflect.Constructor;

public class DefaultCellParser implements TableCellParser
{
	private Constructor constructor;
	private Object value;

	public DefaultCellParser()
	{
	}

	/** For numeric types */
	public DefaultCellParser(Number value) throws NoSuchMethodException
	{
		constructor = value.getClass().getConstructor(String.class);
		this.value = value;
	}

	/** For string types */
	public DefaultCellParser(String value)
	{
		constructor = null;
		this.value = value;
	}

	@Override
	public final boolean canParse(Object value)
	{
		try
		{
			parse(value);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** @return The default value for null, the same object for string types, a new instance for Number types */
	@Override
	public final Object parse(Object value) throws Exception
	{
		if (value == null)
			return this.value;
		if (constructor == null)
			return value;

		return constructor.newInstance(new String []{value.toString()});
	}
}
