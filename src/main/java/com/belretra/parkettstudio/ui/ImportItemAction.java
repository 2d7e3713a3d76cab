package com.belretra.parkettstudio.ui;

import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.util.Log;

import esign.ComponentLookup;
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
    Gallery localGallery;
    if ((localGallery = ((ParkettstudioClient)B3DClient.instance).gallery) == null) {
      return;
    }
    Identifier[] arrayOfIdentifier;
    if (((arrayOfIdentifier = localGallery.getSelected(((ProductItem)localGallery.catalogTree.getModel().getRoot()).getCategory())) == null) || (arrayOfIdentifier.length == 0)) {
      return;
    }
    ComponentLookup localComponentLookup;
    Product2 localProduct2;
    if ((localProduct2 = (localComponentLookup = localGallery.interiorManager.catalog.getProductTree()).getItem(
      arrayOfIdentifier[0])) == null) {
      return;
    }
    Object localObject1 = new TreePath(localGallery.treeModel.getPathTo(localProduct2));
    localGallery.treeModel.reload();
    localGallery.catalogTree.expandTree();
    try
    {
      Gallery.clearCache();
    }
    catch (IOException localIOException)
    {
      IOException localIOException1 = localIOException;
      Log.d(localIOException1);
    }
    localGallery.catalogTree.setSelectionPath((TreePath)localObject1);
    localGallery.catalogTree.scrollPathToVisible((TreePath)localObject1);
  }
}
