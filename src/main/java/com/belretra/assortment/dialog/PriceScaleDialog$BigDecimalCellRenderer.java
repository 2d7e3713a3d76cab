package com.belretra.assortment.dialog;

import com.belretra.assortment.Utilities;

import java.math.BigDecimal;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PriceScaleDialog$BigDecimalCellRenderer extends DefaultTableCellRenderer {

  /**
   * Constructs a renderer that right-aligns its values.
   */
  public PriceScaleDialog$BigDecimalCellRenderer() {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
  }
  
  /**
   * Shows BigDecimal values formatted; other values are shown unchanged.
   */
  public void setValue(Object objToSetAsValue) {
    Object objToDisplay = objToSetAsValue;
    if (objToSetAsValue instanceof BigDecimal) {
      objToDisplay = Utilities.formatDecimalValue((BigDecimal)objToSetAsValue, true);
    }
    super.setValue(objToDisplay);
  }
}
