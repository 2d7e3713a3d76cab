package esign;

import java.util.Comparator;

/**
 * Orders catalog entries by name; entries of equal names by the given comparator.
 */
public final class SortOrder extends OrderedComparator
{
   public SortOrder(Comparator tieBreaker)
   {
      super(true,tieBreaker);
   }

   public final int compareItems(Catalog catalog,Catalog catalog1)
   {
      return compareNullSafe(catalog.getName(),catalog1.getName());
   }
}
