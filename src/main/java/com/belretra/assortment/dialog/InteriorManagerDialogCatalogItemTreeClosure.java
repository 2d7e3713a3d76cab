/*
 * Mouse listener for a catalog item tree. It fires the owning dialog's double-click action when a
 * Product2 node is selected and the click count is two.
 */
package com.belretra.assortment.dialog;

import esign.Product2;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class InteriorManagerDialogCatalogItemTreeClosure extends MouseAdapter {
  public InteriorManagerDialogCatalogItemTreeClosure(InteriorManagerDialog$CatalogItemTree tree, InteriorManagerDialog dialog) {
    super();
    // The dialog argument is not kept. The action is looked up later through the tree's own dialog
    // field.
    this.tree=tree;
  }

  @Override
  public final void mouseClicked(MouseEvent evt) {
    TreePath path;
    // The current selection decides, not the point clicked. Single clicks and other node types do
    // nothing, and instanceof already rules out a null component.
    if((path= tree.getSelectionPath())!=null&&path.getLastPathComponent()!=null&&path.getLastPathComponent() instanceof Product2&&evt.getClickCount() == 2) {
      // The event has this listener as source, id 0 and a null command, so the action cannot
      // depend on a command string.
      InteriorManagerDialog.getDoubleClickAction(tree.dialog).actionPerformed(new ActionEvent(this, 0, null));
    }
  }

  public final InteriorManagerDialog$CatalogItemTree tree;
}
