package esign;

/**
 * An entry of the catalog as seen by its users: a product or a category.
 * Every {@link Catalog} is one.
 */
public interface CatalogItem
{
   Object getProperty(String key);
}
