/*
 * Merges a deserialized CatalogContainer into a CatalogManager's trees in three passes. Products
 * go into the product registry first. Listed categories are then attached under the category
 * tree's root. Finally, each keyed node's children are linked under that node's key.
 */
package esign;

import java.util.Iterator;
import java.util.List;

public class CatalogLoader
{
   public void apply(CatalogManager catalog,CatalogContainer container)
   {
      ProductRegistry productTree = (ProductRegistry)catalog.getProductTree();
      CategoryTree catalogTree = (CategoryTree)catalog.getCatalogTree();

      for (Iterator i = container.products.iterator(); i.hasNext(); )
         productTree.addItem((CategoryEntry)i.next());

      List linkedCategories = container.categories;

      Identifier hub = catalogTree.root.getIdentifier();

      // Every category in the container is attached directly under the root identifier, so the
      // container's category list holds only top-level categories; this matches what
      // CatalogManager.collectCategories writes.
      for (Iterator i = linkedCategories.iterator(); i.hasNext();)
         catalogTree.attach(hub,(Category2)i.next());

      List linkedItems = container.categoryItems;

      catalogTree.root.getIdentifier();
      for (Iterator i = linkedItems.iterator(); i.hasNext();)
      {
         KeyedNode node = (KeyedNode)i.next();
         catalogTree.linkAll(node.key,node.children);
      }
   }
}
