package com.belretra.assortment.editor;

import javax.swing.JComboBox;

/**
 * Combo box supporting selection and editing of string items and comparison of 
 * items by string.
 */
public class StringComboBox extends JComboBox {

	public StringComboBox() {
		super();
	}
}
