/*
 * Edits a cell as a decimal field and returns the text parsed into a BigDecimal.
 */
package com.belretra.assortment.editor;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.DecimalNumberField;

import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;

public class NumericCellEditor extends DefaultCellEditor {

	public NumericCellEditor() {
		super(new DecimalNumberField(new BigDecimal(0), 2, true, false, false));
	}

	@Override
	public Object getCellEditorValue() {
		BigDecimal retval;
		try {
			// Any exception, such as one from unparsable text, makes the value zero.
			String s = (String)super.getCellEditorValue();
			retval = Utilities.parseDecimal(s);
		} catch (Exception ex) {
			retval = new BigDecimal(0d);
		}
		return retval;
	}
}
