/*
 * JTable that stretches to the viewport height while its rows are shorter, and scrolls normally
 * once they are taller.
 */
package com.belretra.assortment.dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class ViewportFillingTable extends JTable {
  public ViewportFillingTable(InteriorManagerDialog owner, TableModel model, TableColumnModel columns) {
    super(model, columns);
  }

  @Override
  public final boolean getScrollableTracksViewportHeight() {
    Component parent;
    // Returning true makes the viewport size the table to its own height; outside a JViewport it
    // returns false.
    return (parent=getParent()) instanceof JViewport ? parent.getHeight() > getPreferredSize().height : false;
  }
}
