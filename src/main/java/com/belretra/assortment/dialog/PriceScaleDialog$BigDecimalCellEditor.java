package com.belretra.assortment.dialog;

import com.belretra.assortment.Utilities;
import com.belretra.assortment.component.DecimalNumberField;

import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;

public class PriceScaleDialog$BigDecimalCellEditor extends DefaultCellEditor {

  /**
   * Constructs a cell editor that uses a decimal number field as the actual editor.
   */
  public PriceScaleDialog$BigDecimalCellEditor() {
    super(new DecimalNumberField(new BigDecimal("0"), 2, false, true, false));
  }
  
  /**
   * Returns the edited text parsed as a BigDecimal, or null if it is empty or invalid.
   */
  public Object getCellEditorValue() {
    String editorIn = (String)super.getCellEditorValue();
    return fromString(editorIn);
  }
  
  /**
   * @return Object
   * @param value String
   */
  public static Object fromString(String value) {
    BigDecimal returnValue = null;
    try {
      if ((value != null) && (value.length() > 0)) {
        returnValue = Utilities.parseDecimal(value);
      }
    } catch (Exception e) {
      // do nothing
      // had a parse error in text field
    }
    return returnValue;
  }
}
