/*
 * A right-aligned text field that accepts only digits; setValue formats an int and selects all of
 * it, so typing replaces the value.
 */
package com.belretra.assortment.component;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class WholeNumberField extends JTextField {
    private NumberFormat format;
    public WholeNumberField(int _value, int _columns) {
        super(_columns);
        Toolkit.getDefaultToolkit();
        // The US number format groups thousands, but setText passes through the digit-only
        // document below, so 12345 formats as "12,345" and is shown as "12345".
        format = NumberFormat.getNumberInstance(Locale.US);
        format.setParseIntegerOnly(true);
        setValue(_value);
        setHorizontalAlignment(JTextField.RIGHT);
    }

    public final void setValue(int value) {
        setText(format.format(value));
        selectAll();
    }

    @Override
	public Document createDefaultModel(){
        return new PlainDocument() {
            @Override
			public void insertString(int offset, String s, AttributeSet attributeset) throws BadLocationException {
                char[] achar = s.toCharArray();
                char[] achar1 = new char[achar.length];
                int i = 0;
                // Every non-digit in typed or pasted text is dropped, so pasting "1 000" inserts
                // "1000".
                for(int j = 0; j < achar1.length; j++) {
                    if(Character.isDigit(achar[j])) {
                        achar1[i++] = achar[j];
                    }
                }
                super.insertString(offset, new String(achar1, 0, i), attributeset);
            }
        };
	}
}
