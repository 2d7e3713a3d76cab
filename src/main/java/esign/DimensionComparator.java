/*
 * Orders Catalog entries by identifier, leaving null identifiers to compareNullSafe.
 */
package esign;

public final class DimensionComparator extends OrderedComparator {

    @Override
    public final int compareItems(Catalog o1, Catalog o2) {
        return compareNullSafe(o1.getIdentifier(), o2.getIdentifier());
    }
}
