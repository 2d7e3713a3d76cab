/*
 * Orders Catalog objects by a subclass's compareItems, negating the result when ascending is false
 * and handing ties to an optional tieBreaker.
 */
package esign;

import java.util.Comparator;

public abstract class OrderedComparator implements Comparator {

	public OrderedComparator() {
		this(true, null);
	}

	public OrderedComparator(boolean newascending, Comparator newtiebreak) {
		this.ascending = newascending;
		this.tieBreaker = newtiebreak;
	}

	public abstract int compareItems(Catalog catalog, Catalog catalog1);

	@Override
	public int compare(Object obj, Object obj1) {
		// Any argument that is not a Catalog throws ClassCastException.
		Catalog catalog = (Catalog) obj;
		Catalog catalog1 = (Catalog) obj1;

		int i;	// as comparison code
		// A tie goes to tieBreaker unreversed, so ascending false does not flip it.
		if ((i = compareItems(catalog, catalog1)) == 0	&& tieBreaker != null) {
			return tieBreaker.compare(obj, obj1);
		}
		return ascending ? i : -i;
	}

	// null sorts before any non-null value
	public static int compareNullSafe(Object obj, Object obj1) {
		if (obj == null)
			return obj1 != null ? -1 : 0;
		if (obj1 == null)
			return 1;
		// Only obj is tested; a non-Comparable obj1 fails the cast with ClassCastException.
		if (obj instanceof Comparable) {
			return ((Comparable) obj).compareTo((Comparable) obj1);
		} else
			throw new IllegalArgumentException(
					"don't know how to compare "
							+ obj.getClass());
	}

	public boolean ascending;
	public Comparator tieBreaker;

}
