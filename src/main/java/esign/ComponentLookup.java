package esign;

/**
 * The products of a catalog, which can also be removed.
 */
public interface ComponentLookup extends ItemModel
{
   public boolean removeItem(Identifier itemName);
}
