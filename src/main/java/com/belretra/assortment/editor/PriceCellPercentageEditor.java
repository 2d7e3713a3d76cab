package com.belretra.assortment.editor;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.DecimalNumberField;

import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;

/**
 * The percentage editor formats the entered value. A trailing percent symbol 
 * is kept, otherwise the precision is limited to 2 decimals.
 *
 * @see DecimalNumberField
 */
public class PriceCellPercentageEditor extends DefaultCellEditor {

	public PriceCellPercentageEditor(boolean percent) {
		super(new DecimalNumberField(new BigDecimal("0"), 2, false, percent, true));
	}

	/**
	 * Return the user input reformatted as text.
	 */
	@Override
	public Object getCellEditorValue() {
		String percentSymbol = Utilities.getPercentSymbol();
		String value = (String)super.getCellEditorValue();
		String suffix = "";
		if (value.endsWith(percentSymbol)) {
			value = value.substring(0, value.length() - 1);
			suffix = percentSymbol;
		}
		try {
			BigDecimal value2 = Utilities.parseDecimal(value);
			if (!suffix.equals("")) 
				// return as percentage
				return Utilities.formatDecimalValue(value2, true) + suffix;
			else {
				// return with two decimals
				return Utilities.formatDecimalValue(value2.setScale(2, BigDecimal.ROUND_HALF_UP), false);
			}
		} catch (Exception ex) {
			return "0";
		}
	}
}
