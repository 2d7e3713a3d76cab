/*
 * Edits a price as a decimal field and returns it parsed as a BigDecimal with two decimal places.
 */
package com.belretra.assortment.editor;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.DecimalNumberField;

import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;

public class PriceCellEditor extends DefaultCellEditor {

	public PriceCellEditor(boolean withModelFormat) {
		super(new DecimalNumberField(new BigDecimal("0"), 2, false, withModelFormat, false));
	}

	@Override
	public Object getCellEditorValue() {
		String s = (String)super.getCellEditorValue();
		BigDecimal retval;
		try {
			retval = Utilities.parseDecimal(s);
		} catch (Exception ex) {
			retval = new BigDecimal("0.0");
		}
		// Rounds half up to two decimals, so 1.005 becomes 1.01 and 2.344 becomes 2.34. The 0.0
		// fallback becomes 0.00.
		return retval.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
}
