/*
 * Table cell renderer that uses a given delegate, or else the table's default renderer for the
 * value's class, then sets the background of unselected cells so rows alternate between two
 * colors.
 */
package esign;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders unselected rows with alternating background colors.
 */
public final class StripedCellRenderer
     implements TableCellRenderer {

  private Color           oddColor ;
  private Color           evenColor ;
  private TableCellRenderer delegate = null ;

  public StripedCellRenderer(Color oddColor, Color evenColor, TableCellRenderer delegate) {
    this.delegate   = delegate ;
    this.oddColor   = oddColor ;
    this.evenColor  = evenColor ;
  }

  public final Component getTableCellRendererComponent (
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

    TableCellRenderer cellRenderer = null ;

    if (delegate == null) {
      // A null value falls back to the renderer registered for Object.
      Class classe = Object.class ;
      if (value != null) {
        classe = value.getClass() ;
      }
      cellRenderer = table.getDefaultRenderer(classe) ;
    }
    else {
      cellRenderer = delegate ;
    }

    Component comp = cellRenderer .
        getTableCellRendererComponent(
                      table, value, isSelected, hasFocus, row, column) ;

    // Selected cells keep the selection colors set by the underlying renderer.
    if (isSelected) return comp ;

    if ((row % 2) == 0) {
      // Row 0 is even; a null color is replaced on first use by the table background and kept in
      // the field, so later background changes do not reach it.
      if (evenColor == null) {
        evenColor = table.getBackground() ;
      }
      comp.setBackground(evenColor) ;
    }
    else {
      if (oddColor == null) {
        oddColor = table.getBackground() ;
      }
      comp.setBackground(oddColor) ;
    }

    return comp ;
  }

}
