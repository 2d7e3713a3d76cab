package com.belretra.assortment.editor;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.DecimalNumberField;
import com.belretra.assortment.component.WholeNumberField;

import java.math.BigDecimal;

import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * This editor allows selection and editing of numbers. Decimal items are 
 * formatted for display.
 *
 * @see NumberComboBox
 */
public class NumberComboBoxEditor extends BasicComboBoxEditor {

	/**
	 * True if classes should be wrapped as WholeNumberField and Integer, 
	 * otherwise wrap them as DecimalNumberField and BigDecimal.
	 */
	private boolean wholeNumber;

	/**
	 * Create the editor component for whole or decimal numbers.
	 */
	public NumberComboBoxEditor(boolean integer) {
		wholeNumber = integer;
		if (wholeNumber)
			editor = new WholeNumberField(0, 2) {
				@Override
				public final void setBorder(Border border) {}
			};
		else
			editor = new DecimalNumberField(new BigDecimal(0), 2, true, false, false) {
				@Override
				public final void setBorder(Border border) {}
			};
	}

	@Override
	public void setItem(Object item) {
		if (item instanceof BigDecimal) {
			editor.setText(Utilities.formatDecimalValue((BigDecimal)item, true));
		} else
			// super will understand Integer
			super.setItem(item);
	}

	@Override
	public Object getItem() {
		Object item;
		if (wholeNumber) {
			try {
				item = new Integer(editor.getText());
			} catch (NumberFormatException e) {
				item = new Integer(0);
			}
		} else {
			try {
				item = Utilities.parseDecimal(editor.getText());
			} catch(NumberFormatException e) {
				item = new BigDecimal(0d);
			}
		}
		return item;
	}
}
