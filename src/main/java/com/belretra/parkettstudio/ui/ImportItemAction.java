/*
 * Reveals the first selected catalog product in the gallery's catalog tree. It reloads and fully
 * expands the tree model, clears the gallery cache, then selects that product's path and scrolls
 * to it.
 */
package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.Log;

import esign.Identifier;
import esign.ProductItem;
import esign.Product2;

import java.io.IOException;

import javax.swing.tree.TreePath;

public class ImportItemAction
  extends BaseAction
{
  public ImportItemAction()
  {
    super("Gallery.ImportItemAction");
  }
  
  @Override
  public final void execute()
  {
    Gallery gallery;
    if ((gallery = ((ParkettstudioClient)B3DClient.instance).gallery) == null) {
      return;
    }
    Identifier[] selected;
    if (((selected = gallery.getSelected(((ProductItem)gallery.catalogTree.getModel().getRoot()).getCategory())) == null) || (selected.length == 0)) {
      return;
    }
    Product2 product;
    if ((product = gallery.interiorManager.catalog.getProductTree().getItem(
      selected[0])) == null) {
      return;
    }
    // The path is computed before the reload and reused after it, and selection comes last so that
    // it follows the expansion.
    TreePath path = new TreePath(gallery.treeModel.getPathTo(product));
    gallery.treeModel.reload();
    gallery.catalogTree.expandTree();
    try
    {
      Gallery.clearCache();
    }
    catch (IOException e)
    {
      // A failed cache clear is only logged, so the selection below still happens.
      Log.d(e);
    }
    gallery.catalogTree.setSelectionPath(path);
    gallery.catalogTree.scrollPathToVisible(path);
  }
}
