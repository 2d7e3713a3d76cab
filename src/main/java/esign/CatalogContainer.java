package esign;

import java.util.ArrayList;

/**
 * The content of a catalog file: the products, the top level categories
 * (with their sub categories) and the items linked to each category.
 */
public final class CatalogContainer
{
   public ArrayList products      = new ArrayList();
   public ArrayList categories    = new ArrayList();
   public ArrayList categoryItems = new ArrayList();

   public final void add(CategoryEntry product) { products.add(product); }
   public final void add(Category2 category) { categories.add(category); }
   public final void add(KeyedNode items) { categoryItems.add(items); }
}
