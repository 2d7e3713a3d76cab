/*
 * A right-aligned text field for decimal amounts. setText shortens the number and swaps '.' for
 * the locale's decimal separator. The document from createDefaultModel drops any typed or pasted
 * character that is not a digit, '.', that separator, or, where the flags allow, '-' or '%'. The
 * public flags are read on every later call.
 */
package com.belretra.assortment.component;

import com.belretra.assortment.Utilities;

import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class DecimalNumberField extends JTextField {
    public boolean trimZeros;
    public boolean allowNegative;
    public boolean allowPercent;

    public DecimalNumberField(BigDecimal value, int columns, boolean trimZeros, boolean allowNegative, boolean allowPercent) {
        super(columns);
        this.trimZeros = trimZeros;
        this.allowNegative = allowNegative;
        this.allowPercent = allowPercent;
        setText(value.toString());
        setHorizontalAlignment(JTextField.RIGHT);
    }

    @Override
	public void setText(String text){
        // Trailing zeros are cut only from text with a decimal point, and only when trimZeros is
        // set or the text starts with "0". For example, "1.500" becomes "1.5", and "2.000" becomes
        // "2." before the bare point is dropped, giving "2".
        if( (trimZeros || text.startsWith("0")) && text.indexOf('.') != - 1) {
            while(text.endsWith("0")) {
                text = text.substring(0, text.length() - 1);
            }
            if( text.endsWith(".") ) {
                text = text.substring(0, text.indexOf('.'));
            }
        }
        super.setText(text.replace('.', Utilities.decimalSymbols.getDecimalSeparator()));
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
                // Allowed characters are copied in order and the rest are skipped. Nothing checks
                // how many separators or signs there are or where they sit, so "12a,5" with a
                // comma separator is inserted as "12,5".
                for(int j = 0; j < achar1.length; j++) {
                    if(Character.isDigit(achar[j]) || achar[j] == '.' || achar[j] == Utilities.decimalSymbols.getDecimalSeparator()
                       || allowNegative && achar[j] == '-' || allowPercent && achar[j] == '%') {
                        achar1[i++] = achar[j];
                    }
                }
                super.insertString(offset, new String(achar1, 0, i), attributeset);
            }
        };
	}
}
