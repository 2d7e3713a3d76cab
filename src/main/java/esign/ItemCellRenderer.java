/*
 * Table cell renderer that top-aligns text and shows the first label of each Product2 value, or
 * empty text for null.
 */
package esign;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders items
 */
public final class ItemCellRenderer extends DefaultTableCellRenderer {

  public ItemCellRenderer() {
    super();
    setVerticalAlignment(JLabel.TOP);
  }

  @Override
  public final void setValue(Object value) {
    // Any non-null value that is not a Product2 fails this cast.
    Product2 item = ((Product2) value);
    String render = item == null ? "" : item.getLabel(0);
    setText(render);
  }

}
