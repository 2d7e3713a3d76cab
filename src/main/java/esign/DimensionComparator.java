package esign;

public final class DimensionComparator extends AbstractComparator {

    @Override
    public final int compare(Catalog o1, Catalog o2) {
        return compareKeys(o1.getCatalogTree(), o2.getCatalogTree());
    }
}
