/*
 * Table cell editor that edits through a whole-number text field and hands back the entered text
 * as an Integer.
 */
package com.belretra.assortment.editor;

import com.belretra.assortment.component.WholeNumberField;

import javax.swing.DefaultCellEditor;

public class WholeNumberCellEditor extends DefaultCellEditor {

	public WholeNumberCellEditor() {
		super(new WholeNumberField(0, 2));
	}

	@Override
	public Object getCellEditorValue() {
		Integer retval;
		// Text such as "12" becomes 12, while empty or non-numeric text fails parsing and falls
		// back to 0.
		try {
			String s = (String)super.getCellEditorValue();
			retval = new Integer(s);
		} catch (NumberFormatException ex) {
			retval = new Integer(0);
		};
		return retval;
	}
}
