package com.belretra.assortment.dialog;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class InteriorManagerDialogClosure2 extends JTable {
  public InteriorManagerDialogClosure2(InteriorManagerDialog owner, TableModel model, TableColumnModel column) {
    super(model, column);
  }

  @Override
  public final boolean getScrollableTracksViewportHeight() {
    Component parent;
    return (parent=getParent()) instanceof JViewport ? parent.getHeight() > getPreferredSize().height : false;
  }
}
