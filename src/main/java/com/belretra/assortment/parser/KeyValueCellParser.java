/*
 * Converts a cell value into a KeyValueModel that matches an item of the column's combo-box
 * editor. A delegate parser first normalizes the raw input, and which one is used depends on
 * whether the sample model's value is a String or a Number. parse then looks for an item whose
 * value text equals the normalized text. canParse simply tries parse, and findItem looks items up
 * by id instead of by value.
 */
package com.belretra.assortment.parser;

import com.belretra.assortment.editor.ComboBoxCellEditor;
import com.belretra.assortment.model.AssortmentTableColumn;
import com.belretra.assortment.model.KeyValueModel;
import com.belretra.util.Log;

import javax.swing.ComboBoxModel;

public class KeyValueCellParser implements TableCellParser
{
	private TableCellParser delegate = null;
	private AssortmentTableColumn column = null;

	public KeyValueCellParser(KeyValueModel key, AssortmentTableColumn column)
	{
		Object value = key.getValue();
		this.column = column;
		if (value instanceof String)
			delegate = new DefaultCellParser((String) value);
		else if (value instanceof Number) try
		{
			delegate = new DefaultCellParser((Number) value);
		}
		catch (NoSuchMethodException e)
		{
			Log.d(e);
		}
	}

	@Override
	public final boolean canParse(Object value)
	{
		try
		{
			// Any exception counts as unparseable, including the TableCellParserException thrown
			// for unknown values.
			parse(value);
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public final Object parse(Object value) throws Exception
	{
		Object parsed = delegate.parse(value);

		String valueStr = parsed.toString();
		ComboBoxCellEditor editor = (ComboBoxCellEditor) column.getCellEditor();
		ComboBoxModel model = editor.getModel();
		// Because the scan runs from the last item to the first, the item with the highest index
		// wins when several items share the same value text.
		for (int i = model.getSize() - 1; i >= 0; i--)
		{
			KeyValueModel key = (KeyValueModel) model.getElementAt(i);
			if (key.getValue().toString().equals(valueStr))
				return key.clone();
		}

		// Empty text, or an editable combo box, falls through to a new model that wraps the parsed
		// value. A non-editable editor rejects unknown non-empty values.
		if (valueStr.length() > 0 && !editor.isEditable())
			throw new TableCellParserException("No ComboBox item found for" +
				" value '" + value.toString() + "' in column '" + column.getIdentifier() + "'.");

		return new KeyValueModel(parsed);
	}

	public final Object findItem(String id)
	{
		ComboBoxCellEditor editor = (ComboBoxCellEditor) column.getCellEditor();
		ComboBoxModel model = editor.getModel();
		for (int i = model.getSize() - 1; i >= 0; i--)
		{
			KeyValueModel item = (KeyValueModel) model.getElementAt(i);
			// Items are matched by id rather than by value, and a clone is returned, as in parse.
			if (item.id.equals(id))
				return item.clone();
		}
		return null;
	}
}
