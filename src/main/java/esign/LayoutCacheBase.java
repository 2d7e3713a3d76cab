package esign;

/**
 * Base of the layouts that keep the minimum size of a figure until invalidated;
 * the minimum size is the preferred size unless a subclass says otherwise.
 */
public abstract class LayoutCacheBase {
	protected Dimension2 cachedMinimumSize;

	public abstract Dimension2 computePreferredSize(Figure fig, int wHint, int hHint);

	public Dimension2 computeMinimumSize(Figure fig, int wHint, int hHint) {
		if (cachedMinimumSize == null)
			cachedMinimumSize = computePreferredSize(fig, wHint, hHint);
		return cachedMinimumSize;
	}

	public void invalidate() {
		cachedMinimumSize = null;
	}
}
