package esign;

/**
 * A catalog entry whose name can be changed.
 */
public interface NamedItem extends Catalog
{
   /**
    * Gives the catalog entry a new name.
    */
   void setName(String name);
}
