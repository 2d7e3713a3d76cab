/*
 * Edits a Boolean table cell with its own checkbox, checked only for Boolean.TRUE; CatalogBrowser
 * installs it on the second item column in calculation mode.
 */
package esign;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public final class CheckBoxCellEditor extends DefaultCellEditor
{
  public JCheckBox checkBox = (JCheckBox) getComponent();
  public CheckBoxCellEditor (CatalogBrowser catalogBrowser)
  {
    super (new JCheckBox());
  }

  public final Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
  {
    checkBox.setSelected (value != null && Boolean.TRUE.equals (value));
    return checkBox;
  }
}
