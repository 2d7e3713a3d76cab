package com.belretra.assortment.editor;

import com.belretra.assortment.Utilities;

import javax.swing.JComboBox;

/**
 * Combo box supporting selection and editing of unformatted numbers and 
 * comparison of items.
 *
 * @see NumberComboBoxEditor
 */
public class NumberComboBox extends JComboBox {

	public NumberComboBox() {
		setEditor(new NumberComboBoxEditor(false));
	}

	@Override
	public void selectedItemChanged() {
		Object obj = getSelectedItem();
		// Typed text is replaced by its parsed number. The nested change then sees a non-String
		// and passes straight through.
		if (obj instanceof String) {
			// replace the entered text by the parsed number
			setSelectedItem(Utilities.parseDecimal((String)obj));
		}
		super.selectedItemChanged();
	}
}
