package esign;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the products linked to categories of a catalog.
 */
public final class ItemLookup
{
   public CatalogManager catalog;

   public ItemLookup(CatalogManager catalog)
   {
      this.catalog = catalog;
   }

   /**
    * @param categoryKeys the keys (<code>Identifier</code>) of the categories
    * @return the products linked to these categories, each once, in the order of linking.
    */
   public final List findItems(List categoryKeys)
   {
      LinkedHashSet ids = new LinkedHashSet();
      for (Iterator i = categoryKeys.iterator(); i.hasNext(); )
      {
         Identifier[] keys = catalog.getCatalogTree().getChildKeys((Identifier) i.next());
         if (keys != null)
            ids.addAll(Arrays.asList(keys));
      }
      return new NodeFilter(catalog).filterNodes(ids,null);
   }
}
