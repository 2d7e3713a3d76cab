/*
 * Caches a figure's preferred size for the last size hints, on top of an inherited minimum-size
 * cache. Both compute methods drop their cache when a hint changes on an axis the figure depends
 * on. By default both axes count, so any new hint recomputes; e.g. a first call with 200 by 100
 * differs from the initial -1 hints.
 */
package esign;

public abstract class CachedSizeFigure extends LayoutCacheBase {
	private Dimension2 cachedSize = null;
	
	private Dimension2 lastSize = new Dimension2(-1, -1);
	
	private Dimension2 requestedSize = new Dimension2(-1, -1);

	/**
	 * Preferred size defaults to the minimum size unless a subclass overrides this.
	 */
	public Dimension2 sizeFor (Figure fig, int wHint, int hHint) {
		return computeMinimumSize(fig, wHint, hHint);
	}

	public final Dimension2 computePreferredSize (Figure fig, int wHint, int hHint) {
		boolean changed = (requestedSize.width != wHint) && isWidthDependent(fig) ? true : false;
		changed |= (requestedSize.height != hHint) && isHeightDependent(fig) ? true : false;
		if (changed) {
			cachedSize = null;
			requestedSize.width = wHint;
			requestedSize.height = hHint;
		}
		if (cachedSize == null)
			cachedSize = sizeFor(fig, wHint, hHint);
		return cachedSize;
	}

	public final Dimension2 computeMinimumSize(Figure fig, int wHint, int hHint) {
		boolean changed = (lastSize.width != wHint) && isWidthDependent(fig) ? true : false;
		changed |= (lastSize.height != hHint) && isHeightDependent(fig) ? true : false;
		if (changed) {
			cachedMinimumSize = null;
			lastSize.width = wHint;
			lastSize.height = hHint;
		}
		return super.computeMinimumSize(fig, wHint, hHint);
	}
	
	public final void invalidate() {
		cachedSize = null;
		super.invalidate();
	}

	public boolean isWidthDependent(Figure fig) {
		return true;
	}
	
	public boolean isHeightDependent(Figure fig) {
		return true;
	}
}
