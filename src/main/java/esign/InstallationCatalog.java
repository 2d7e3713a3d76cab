package esign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The products that can be installed, taken from a catalog.
 */
public final class InstallationCatalog
{
   public CatalogManager catalogManager;

   public InstallationCatalog(CatalogManager catalogManager)
   {
      this.catalogManager = catalogManager;
   }

   /**
    * @return the products that can take the place of <code>product</code>: the items of
    * its categories with the same width and, unless the bars are laid in pairs, the
    * same length. The product itself is among them.
    */
   public final List getAlternatives(Product2 product,boolean pair)
   {
      ArrayList result = new ArrayList();
      Identifier[] parents = catalogManager.getCatalogTree().getParentKeys(product.getIdentifier());
      if (parents == null)
         return result;
      List items = new ItemLookup(catalogManager).findItems(Arrays.asList(parents));
      for (Iterator i = items.iterator(); i.hasNext(); )
      {
         Product2 item = (Product2) i.next();
         if (equal(item,product,"width") && (pair || equal(item,product,"length")))
            result.add(item);
      }
      return result;
   }

   private static boolean equal(Product2 a,Product2 b,String key)
   {
      Object value = a.getProperty(key);
      return value == null ? b.getProperty(key) == null : value.equals(b.getProperty(key));
   }
}
