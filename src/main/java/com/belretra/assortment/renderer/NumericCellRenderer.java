/*
 * Right-aligned table renderer that converts strings and KeyValueModel values to BigDecimal and
 * then formats them through Utilities.formatDecimalValue with the flag set to true.
 */
package com.belretra.assortment.renderer;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.model.KeyValueModel;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableCellRenderer;

public class NumericCellRenderer extends DefaultTableCellRenderer
{
	public NumericCellRenderer()
	{
		setHorizontalAlignment(RIGHT);
	}

	@Override
	public void setValue(Object value)
	{
		if (value instanceof String)
			value = Utilities.parseDecimal((String) value);
		else if (value instanceof KeyValueModel)
			value = ((KeyValueModel) value).getValue();

		// The cast requires that the value be a BigDecimal after the conversions above.
		super.setValue(Utilities.formatDecimalValue((BigDecimal) value, true));
	}
}
