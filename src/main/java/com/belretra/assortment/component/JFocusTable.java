package com.belretra.assortment.component;

import javax.swing.JTable;

/**
 * A table whose cell editor gets the keyboard focus when typing starts editing;
 * its columns come from its column model only, not from the table model.
 */
public class JFocusTable extends JTable
{
  public JFocusTable()
  {
    setAutoCreateColumnsFromModel(false);
    setSurrendersFocusOnKeystroke(true);
  }
}
