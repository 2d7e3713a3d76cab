package com.belretra.assortment.component;

import javax.swing.JTextField;

/**
 * Text field that selects its whole content whenever the text is set.
 */
public class FocusTextField extends JTextField {

    @Override
	public void setText(String text) {
        super.setText(text);
        selectAll();
    }
}
