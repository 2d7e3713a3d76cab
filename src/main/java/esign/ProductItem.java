package esign;

/**
 * A node of a catalog tree view that stands for a category.
 */
public interface ProductItem
{
   public Category getCategory();
}
