/*
 * Right-aligned renderer that shows strings unchanged and rounds any other value, which must be a
 * BigDecimal, before formatting it.
 */
package com.belretra.assortment.renderer;

import com.belretra.assortment.Utilities;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableCellRenderer;

public class PriceCellRenderer extends DefaultTableCellRenderer
{
	public PriceCellRenderer()
	{
		setHorizontalAlignment(RIGHT);
	}

	@Override
	public void setValue(Object value)
	{
		if (value instanceof String)
			super.setValue(value);
		else
		{
			// Rounds half up to two decimals, so 12.345 becomes 12.35 and 12.344 becomes 12.34.
			value = ((BigDecimal) value).setScale(2, BigDecimal.ROUND_HALF_UP);
			super.setValue(Utilities.formatDecimalValue((BigDecimal) value, false));
		}
	}
}
